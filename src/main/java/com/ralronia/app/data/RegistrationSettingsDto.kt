/*
 * Registration settings whose defaults are invite mode, no required verified identity, no email or
 * phone, and a 600-second OTP lifetime.
 */
package com.ralronia.app.data

data class RegistrationSettingsDto(
    val registration_mode: String = "invite",
    val require_verified_identity: Boolean = false,
    val email_available: Boolean = false,
    val phone_available: Boolean = false,
    val otp_ttl_seconds: Int = 600,
)
