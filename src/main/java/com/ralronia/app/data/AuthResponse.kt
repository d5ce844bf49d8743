/*
 * Holds access and refresh tokens, token type defaulting to "bearer", plus optional user, session
 * and device ids.
 */
package com.ralronia.app.data

data class AuthResponse(
    val user: UserDto? = null,
    val access_token: String,
    val refresh_token: String,
    val token_type: String = "bearer",
    val session_id: String? = null,
    val device_id: String? = null,
)
