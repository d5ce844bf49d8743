/*
 * Carries only the emoji string for a reaction request.
 */
package com.ralronia.app.data

data class MessageReactionRequest(val emoji: String)
