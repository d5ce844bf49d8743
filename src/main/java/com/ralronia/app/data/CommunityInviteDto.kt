/*
 * Describes one invite link: its URL and label, expiry and creation times, usage limit and count,
 * and flags for revoked, expired, active and never-expiring states.
 */
package com.ralronia.app.data

data class CommunityInviteDto(
    val url: String = "",
    val expires_at: String = "",
    val id: Long = 0,
    val label: String = "",
    val created_at: String? = null,
    val usage_limit: Int = 0,
    val usage_count: Int = 0,
    val revoked: Boolean = false,
    val expired: Boolean = false,
    val active: Boolean = true,
    val never_expires: Boolean = false,
)
