/*
 * A function object that passes its Long and Boolean arguments, in order, to deleteChatMessage.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class DeleteChatMessageRef(private val viewModel: AppViewModel) : (Long, Boolean) -> Unit {
    override fun invoke(value: Long, value2: Boolean) {
        viewModel.deleteChatMessage(value, value2)
    }
}
