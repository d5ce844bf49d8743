/*
 * Wraps a single refresh token string as one request object.
 */
package com.ralronia.app.data

data class RefreshRequest(
    val refresh_token: String,
)
