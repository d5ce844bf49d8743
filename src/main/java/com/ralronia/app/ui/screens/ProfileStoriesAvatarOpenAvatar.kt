/*
 * Hides the menu and sets the avatar flag, both through shared Compose states.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ProfileStoriesAvatarOpenAvatar(
    val menu: MutableState<Boolean>,
    val avatar: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        avatar.value = true
    }
}
