/*
 * A no-argument function object whose invocation calls the view model's closeChat.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class CloseChatRef(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closeChat()
    }
}
