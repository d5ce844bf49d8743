/*
 * A click handler that sets the shared current index to this thumbnail's index.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState

internal class AvatarSelectAction(
    private val index: Int,
    private val current: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        current.intValue = index
    }
}
