/*
 * Closes the more-menu through setMoreMenuOpen before invoking the wrapped action, in that order.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableState

internal class DismissMenuThenForward(
    private val action: () -> Unit,
    private val moreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMoreMenuOpen(moreMenu, false)
        action()
    }
}
