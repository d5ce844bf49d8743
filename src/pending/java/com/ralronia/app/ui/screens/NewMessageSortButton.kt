/*
 * Draws a sort button for use inside a Row. Each click flips the shared recentFirst flag through a
 * NewMessageRecentToggle.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ralronia.app.ui.components.LynxIconButton

private class NewMessageSortButton(
    private val recentFirst: MutableState<Boolean>
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        val recentFirst = recentFirst
        // Created with no keys, so the toggle keeps the state object it captured on first
        // composition for as long as this call site stays in the composition.
        val onClick = remember {
            NewMessageRecentToggle(recentFirst)
        }
        LynxIconButton(onClick = onClick) {
            Text(
                text = "⇅",
                style = LynxType.Label
            )
        }
    }
}
