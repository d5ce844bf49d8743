/*
 * A function object that passes a chat id, pinned flag and Boolean result callback to
 * manageChatForMe, which receives the callback.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class ManageChatForMeRef(private val viewModel: AppViewModel) : (Long, Boolean, (Boolean) -> Unit) -> Unit {
    override fun invoke(chatId: Long, pinned: Boolean, callback: (Boolean) -> Unit) {
        viewModel.manageChatForMe(chatId, pinned, callback)
    }
}
