/*
 * Exposes replyToStory as a three-argument function value, forwarding the Long and both Strings in
 * order.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

class ReplyToStoryRef(private val viewModel: AppViewModel) : (Long, String, String) -> Unit {
    override fun invoke(p1: Long, p2: String, p3: String) {
        viewModel.replyToStory(p1, p2, p3)
    }
}
