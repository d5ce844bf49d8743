/*
 * Hides the more-menu, then calls the supplied action, so the menu is already closed if action
 * throws.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableState

internal class DismissMenuThenShowInChat(
    private val action: () -> Unit,
    private val moreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMoreMenuOpen(moreMenu, false)
        action()
    }
}
