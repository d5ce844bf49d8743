/*
 * Opens the author's profile by username, doing nothing if the author or username is null.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.ChatPeerDto

internal class ProfileClickAction(
    private val author: ChatPeerDto?,
    private val onProfile: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        author?.username?.let { username -> onProfile(username) }
    }
}
