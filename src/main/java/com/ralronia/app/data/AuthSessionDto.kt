/*
 * Describes one auth session with its device, a current flag defaulting to false, an IP, and
 * optional created, last-seen and expiry strings.
 */
package com.ralronia.app.data

data class AuthSessionDto(
    val id: String,
    val current: Boolean = false,
    val ip: String = "",
    val created_at: String? = null,
    val last_seen_at: String? = null,
    val expires_at: String? = null,
    val device: AuthDeviceDto,
)
