/*
 * Holds only the emoji string for a story reaction request.
 */
package com.ralronia.app.data

data class StoryReactionRequest(
    val emoji: String,
)
