/*
 * Challenge reply with snake_case fields; only challenge_id is required, expires_in defaults to
 * 600 and debug_code to null.
 */
package com.ralronia.app.data

data class AuthChallengeResponse(
    val challenge_id: String,
    val delivery_hint: String = "",
    val expires_in: Int = 600,
    val provider: String = "",
    val debug_code: String? = null,
)
