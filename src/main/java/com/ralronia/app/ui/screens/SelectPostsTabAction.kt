/*
 * An action that selects the posts tab by writing "posts" into the shared tab state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class SelectPostsTabAction(
    private val tab: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        tab.value = "posts"
    }
}
