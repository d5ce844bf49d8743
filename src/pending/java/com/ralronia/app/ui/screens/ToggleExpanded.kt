/*
 * Click handler that flips a shared Boolean expansion state; xor with true negates it.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class ToggleExpanded(private val expanded: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        expanded.value = (expanded.value xor true)
    }
}
