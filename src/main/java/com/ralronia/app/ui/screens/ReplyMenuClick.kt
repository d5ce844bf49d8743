/*
 * Click handler that closes the menu and then calls the supplied reply callback.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ReplyMenuClick(
    private val onReply: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        menu.value = false
        onReply()
    }
}
