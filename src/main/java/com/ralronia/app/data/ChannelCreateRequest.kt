/*
 * Request body that creates a channel. By default the channel is public, has comments enabled and
 * has an empty description.
 */
package com.ralronia.app.data

data class ChannelCreateRequest(
    val slug: String,
    val title: String,
    val description: String = "",
    val is_private: Boolean = false,
    val comments_enabled: Boolean = true,
)
