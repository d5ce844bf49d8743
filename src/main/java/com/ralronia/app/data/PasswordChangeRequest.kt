/*
 * Holds the current password and the replacement password for a password change.
 */
package com.ralronia.app.data

data class PasswordChangeRequest(
  val current_password: String,
  val new_password: String
)
