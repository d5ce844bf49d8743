/*
 * Single-flag reply reporting subscription state; subscribed defaults to false.
 */
package com.ralronia.app.data

data class ChannelSubscriptionResponse(
    val subscribed: Boolean = false,
)
