/*
 * Wraps goNext as a callback with no arguments, capturing the group, the group list, the dismiss
 * callback and both index states it needs.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState

private class GoNextAction(
    private val group: StoryGroup,
    private val groups: List<StoryGroup>,
    private val onDismiss: () -> Unit,
    private val storyIndex: MutableIntState,
    private val groupIndex: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        goNext(group, groups, onDismiss, storyIndex, groupIndex)
    }
}
