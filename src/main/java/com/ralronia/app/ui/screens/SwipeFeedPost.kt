/*
 * A feed row whose content lies over a right-aligned strip of 84dp action buttons and can be
 * dragged left to reveal them. The Open anchor is set from the number of actions, so the strip is
 * shown exactly when the row is open. Not-interested and unfollow go through closeSwipeFeedPost,
 * which slides the row shut before running the callback. Delete or hide only raises a flag that
 * shows a confirmation dialog.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.AnchoredDraggableDefaults
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.gestures.animateTo
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.PostDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Ordinals follow declaration order: Closed is 0, Open is 1.
 */
enum class FeedAnchor { Closed, Open }

/**
 * A feed row that slides left to show its actions: not interested, unfollow (another user's post) and
 * delete, which the owner deletes and anyone else hides after a confirmation. Each action closes
 * the row before it runs.
 */
@Composable
fun SwipeFeedPost(
    dto: PostDto,
    onNotInterested: () -> Unit,
    onDelete: () -> Unit,
    onUnfollow: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Unfollow is offered only on another user's post with a known author.
    val canUnfollow = !dto.owned_by_me && !dto.author?.username.isNullOrBlank()
    // Own posts and posts without an author username get 2 actions; other users' posts get 3.
    val actions = if (canUnfollow) 3 else 2
    // For 3 actions this is 252dp, which is 504px at density 2.0.
    val actionsWidth = with(LocalDensity.current) { (actions * 84).dp.toPx() }
    // The state is keyed on the width, so a change in the action count builds a new state that
    // starts Closed.
    val state = remember(actionsWidth) {
        // Open sits at the negative strip width, so the content moves left by exactly the width of
        // all the buttons.
        AnchoredDraggableState(FeedAnchor.Closed, DraggableAnchors { FeedAnchor.Closed at 0f; FeedAnchor.Open at -actionsWidth })
    }
    val scope = rememberCoroutineScope()
    // When true, the dialog below is shown.
    val deleteConfirm = remember { mutableStateOf(false) }
    Box(Modifier.fillMaxWidth()) {
        // matchParentSize makes the strip as tall as the row, and End keeps the buttons at the
        // right edge, where the content slides away.
        Row(Modifier.matchParentSize(), horizontalArrangement = androidx.compose.foundation.layout.Arrangement.End) {
            SwipeFeedPostAction("Не интересно", MaterialTheme.colorScheme.secondaryContainer) { scope.closeSwipeFeedPost(state, onNotInterested) }
            if (canUnfollow) {
                SwipeFeedPostAction("Отписаться", MaterialTheme.colorScheme.tertiaryContainer) { scope.closeSwipeFeedPost(state, onUnfollow) }
            }
            // This action does not close the row; it only asks for confirmation.
            SwipeFeedPostAction(if (dto.owned_by_me) "Удалить" else "Скрыть", MaterialTheme.colorScheme.errorContainer) { deleteConfirm.value = true }
        }
        // This box is declared after the strip, so it is drawn on top, and its opaque background
        // hides the buttons until dragged. A NaN offset, as before the anchors are set, is drawn
        // as 0.
        Box(
            Modifier
                .fillMaxWidth()
                .offset { IntOffset(state.offset.takeIf { !it.isNaN() }?.roundToInt() ?: 0, 0) }
                .background(MaterialTheme.colorScheme.background)
                .anchoredDraggable(
                    state,
                    Orientation.Horizontal,
                    flingBehavior = AnchoredDraggableDefaults.flingBehavior(state, positionalThreshold = SwipeFeedPostDragScale),
                ),
        ) { content() }
    }
    if (deleteConfirm.value) {
        AlertDialog(
            onDismissRequest = SwipeFeedPostDismissDelete(deleteConfirm),
            title = { Text(if (dto.owned_by_me) "Удалить публикацию?" else "Скрыть публикацию?") },
            confirmButton = { TextButton(SwipeFeedPostCloseDelete(onDelete, deleteConfirm, scope, state)) { Text("Да") } },
            dismissButton = { TextButton(SwipeFeedPostDismissDelete(deleteConfirm)) { Text("Отмена") } },
        )
    }
}

/**
 * The 84dp width must match the per-action width used for the Open anchor, or the open row shows a
 * gap or cuts off a button.
 */
@Composable
private fun SwipeFeedPostAction(label: String, color: Color, onClick: () -> Unit) {
    Box(
        Modifier.width(84.dp).fillMaxHeight().background(color).clickable(onClick = onClick).padding(4.dp),
        contentAlignment = Alignment.Center,
    ) { Text(label, style = MaterialTheme.typography.labelMedium) }
}

/** Slides the row shut, then runs onClosed. */
fun CoroutineScope.closeSwipeFeedPost(state: AnchoredDraggableState<FeedAnchor>, onClosed: () -> Unit) {
    // If the scope is cancelled during the animation, animateTo throws and onClosed never runs.
    launch {
        state.animateTo(FeedAnchor.Closed)
        onClosed()
    }
}
