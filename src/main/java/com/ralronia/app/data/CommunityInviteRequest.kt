/*
 * Sets an invite's label, lifetime and usage limit; the default lifetime of 604,800 seconds is
 * seven days.
 */
package com.ralronia.app.data

data class CommunityInviteRequest(
    val label: String = "",
    val expires_in_seconds: Int = 604_800,
    val usage_limit: Int = 0,
)
