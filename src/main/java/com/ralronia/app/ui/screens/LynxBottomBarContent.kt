/*
 * Draws LynxBottomBar with the unread count and three callbacks that set the shared selected index
 * to 0, 1 or 2.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

class LynxBottomBarContent(
    private val totalUnreadMessages: Int,
    private val selected: MutableIntState
) {
    @Composable
    fun Content() {
        // Keying remember on selected keeps these lambdas the same across recompositions until the
        // state object changes.
        val onHome = remember(selected) { { selected.intValue = 0 } }
        val onAlt = remember(selected) { { selected.intValue = 1 } }
        val onThird = remember(selected) { { selected.intValue = 2 } }
        LynxBottomBar(
            selected.intValue,
            totalUnreadMessages,
            onHome,
            onAlt,
            onThird
        )
    }
}
