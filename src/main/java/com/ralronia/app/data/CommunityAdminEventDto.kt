/*
 * Describes one admin action by an actor on an optional target, with changes kept as raw JSON
 * values.
 */
package com.ralronia.app.data

import com.google.gson.JsonElement

data class CommunityAdminEventDto(
    val id: Long,
    val action: String,
    val actor: UserDto,
    val target: UserDto? = null,
    val changes: Map<String, JsonElement> = emptyMap(),
    val created_at: String = "",
)
