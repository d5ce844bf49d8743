/*
 * A function object that passes each typed string to the view model's onChatTyping.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class OnChatTypingRef(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onChatTyping(value)
    }
}
