/*
 * Binds one message's id to a two-argument reaction handler, so callers supply only the emoji.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MessageDto

internal class ReactionPicked(
    private val onReactMessage: Function2<Long, String, Unit>,
    private val m: MessageDto,
) : Function1<String, Unit> {
    override fun invoke(emoji: String) {
        onReactMessage.invoke(m.id, emoji)
    }
}
