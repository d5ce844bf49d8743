/*
 * Click handler that closes the more-menu by setting moreMenu false, then runs the given action.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableState

internal class DismissMenuThenDelete(
    private val action: () -> Unit,
    private val moreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMoreMenuOpen(moreMenu, false)
        action()
    }
}
