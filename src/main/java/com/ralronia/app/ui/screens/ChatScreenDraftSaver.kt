/*
 * On disposal, writes the latest draft for this chat to the draft store, turning each stored
 * attachment string back into a Uri.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import com.ralronia.app.data.ChatDraft
import com.ralronia.app.data.ChatDraftStore
import com.ralronia.app.data.ChatDto

internal class ChatScreenDraftSaver(
    private val draftStore: ChatDraftStore,
    private val chat: ChatDto,
    private val currentDraftDelegate: State<ChatDraft>
) : DisposableEffectResult {
    override fun dispose() {
        // The state is read at dispose time, so the saved draft is the last value composed.
        val draft = currentDraftDelegate.value
        draftStore.save(chat.id, draft.text, draft.reply, draft.attachments.map(Uri::parse))
    }
}
