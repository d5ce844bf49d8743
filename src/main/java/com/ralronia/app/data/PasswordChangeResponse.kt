/*
 * Result of a password change: an ok flag, access and refresh tokens, and a token type defaulting
 * to bearer.
 */
package com.ralronia.app.data

data class PasswordChangeResponse(
  val ok: Boolean = false,
  val access_token: String,
  val refresh_token: String,
  val token_type: String = "bearer"
)
