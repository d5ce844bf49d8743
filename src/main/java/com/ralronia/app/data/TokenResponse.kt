/*
 * Token pair read from the refresh reply; the snake_case property names serve as Gson's JSON keys.
 */
package com.ralronia.app.data

data class TokenResponse(
    val access_token: String,
    val refresh_token: String,
    val token_type: String = "bearer",
    val session_id: String? = null,
    val device_id: String? = null,
)
