/*
 * Carries one emoji's reaction count and whether the current user reacted.
 */
package com.ralronia.app.data

data class StoryReactionDto(
    val emoji: String,
    val count: Int = 0,
    val reacted_by_me: Boolean = false,
)
