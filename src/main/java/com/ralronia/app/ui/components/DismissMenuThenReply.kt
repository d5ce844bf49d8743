/*
 * Click handler: moreMenu is set to false first, and only then is action called.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableState

internal class DismissMenuThenReply(
    private val action: () -> Unit,
    private val moreMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMoreMenuOpen(moreMenu, false)
        action()
    }
}
