/*
 * A function object that passes text, an optional reply id and an optional forward chat id to
 * sendChatReply.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class SendChatReplyRef(private val viewModel: AppViewModel) : (String, Long?, Int?) -> Unit {
    override fun invoke(text: String, replyToId: Long?, forwardChatId: Int?) {
        viewModel.sendChatReply(text, replyToId, forwardChatId)
    }
}
