/*
 * A function object that passes a time-to-live in seconds to the view model's
 * setDisappearingMessages.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class SetDisappearingMessagesRef(private val viewModel: AppViewModel) : (Int) -> Unit {
    override fun invoke(ttlSeconds: Int) {
        viewModel.setDisappearingMessages(ttlSeconds)
    }
}
