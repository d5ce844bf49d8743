/*
 * A function object that hands a message id and a Boolean result callback to loadAroundMessage,
 * which receives the callback.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class LoadAroundMessageRef(private val viewModel: AppViewModel) : (Long, (Boolean) -> Unit) -> Unit {
    override fun invoke(messageId: Long, callback: (Boolean) -> Unit) {
        viewModel.loadAroundMessage(messageId, callback)
    }
}
