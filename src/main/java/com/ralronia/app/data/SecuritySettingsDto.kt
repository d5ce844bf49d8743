/*
 * Account security settings; when values are absent they default to no email and twelve months.
 */
package com.ralronia.app.data

data class SecuritySettingsDto(
  val email_hint: String? = null,
  val has_email: Boolean = false,
  val email_verified: Boolean = false,
  val inactive_months: Int = 12
)
