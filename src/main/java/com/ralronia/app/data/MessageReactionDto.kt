/*
 * Holds one emoji reaction with a count that defaults to zero and a reacted_by_me flag that
 * defaults to false.
 */
package com.ralronia.app.data

data class MessageReactionDto(
    val emoji: String,
    val count: Int = 0,
    val reacted_by_me: Boolean = false
)
