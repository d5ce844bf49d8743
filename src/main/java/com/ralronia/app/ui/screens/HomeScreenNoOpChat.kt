/*
 * Callback that accepts a ChatDto and does nothing with it.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.ChatDto

private object HomeScreenNoOpChat : (ChatDto) -> Unit {
    override fun invoke(chat: ChatDto) {}
}
