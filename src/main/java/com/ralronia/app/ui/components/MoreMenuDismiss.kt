/*
 * Callback that only closes the more-menu, setting moreMenu false via setMoreMenuOpen.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableState

internal class MoreMenuDismiss(
    private val moreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMoreMenuOpen(moreMenu, false)
    }
}
