/*
 * Pairs a list of admin events with a nullable next_before. Both default to empty or null.
 */
package com.ralronia.app.data

data class CommunityAdminLogDto(
    val items: List<CommunityAdminEventDto> = emptyList(),
    val next_before: Long? = null,
)
