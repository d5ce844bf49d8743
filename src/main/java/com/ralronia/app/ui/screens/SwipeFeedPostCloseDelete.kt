/*
 * Confirms deleting a swiped feed post. It clears deleteConfirm first, then calls the scope
 * extension closeSwipeFeedPost with the anchored drag state and onHide.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

class SwipeFeedPostCloseDelete(private val onHide: () -> Unit, private val deleteConfirm: MutableState<Boolean>, private val scope: CoroutineScope, private val state: AnchoredDraggableState<FeedAnchor>) : () -> Unit {
    override fun invoke() { deleteConfirm.value = false; scope.closeSwipeFeedPost(state, onHide) }
}
