/*
 * Exposes shareStoryToChat as a (Long, Long) function value; argument order is kept, so swapping
 * them changes the call.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

class ShareStoryToChatRef(private val viewModel: AppViewModel) : (Long, Long) -> Unit {
    override fun invoke(p1: Long, p2: Long) {
        viewModel.shareStoryToChat(p1, p2)
    }
}
