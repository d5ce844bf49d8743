/*
 * Reaction callback that takes a message id and an emoji and does nothing.
 */
package com.ralronia.app.ui.screens

private object NoOpReactionHandler : Function2<Long, String, Unit> {
    override fun invoke(messageId: Long, emoji: String) {

    }
}
