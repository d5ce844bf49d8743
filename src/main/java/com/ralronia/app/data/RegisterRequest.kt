/*
 * Holds registration credentials; invite code, verification token and device info may be omitted.
 */
package com.ralronia.app.data

data class RegisterRequest(
    val invite_code: String = "",
    val verification_token: String = "",
    val username: String,
    val password: String,
    val display_name: String,
    val device: DeviceInfoRequest? = null,
)
