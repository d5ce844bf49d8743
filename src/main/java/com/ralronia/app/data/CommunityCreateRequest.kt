/*
 * Bundles a new community's title; unset fields default to kind "group", private, no members and
 * no username.
 */
package com.ralronia.app.data

data class CommunityCreateRequest(
    val title: String,
    val kind: String = "group",
    val description: String = "",
    val is_private: Boolean = true,
    val member_ids: List<Long> = emptyList(),
    val username: String? = null,
)
