/*
 * Pairs a push token with a platform label that defaults to "android_fcm".
 */
package com.ralronia.app.data

data class PushTokenRequest(
    val token: String,
    val platform: String = "android_fcm",
)
