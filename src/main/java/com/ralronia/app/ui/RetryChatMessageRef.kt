/*
 * A function object that hands a MessageDto to the view model's retryChatMessage, passing the
 * object unchanged.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import com.ralronia.app.data.MessageDto

internal class RetryChatMessageRef(private val viewModel: AppViewModel) : (MessageDto) -> Unit {
    override fun invoke(message: MessageDto) {
        viewModel.retryChatMessage(message)
    }
}
