/*
 * Turns horizontal swipes into page changes in the media viewer: drag distance builds up in shared
 * state while the finger moves, and the index steps once on release.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.PointerInputScope

import com.ralronia.app.data.MessageDto

// A horizontal swipe of more than 90px moves to the neighbouring item, but only while not zoomed in.
internal suspend fun PointerInputScope.chatMediaViewerHorizontalDrag(items: List<MessageDto>, scale: MutableFloatState, dragX: MutableFloatState, index: MutableIntState) {
    detectHorizontalDragGestures(onDragEnd = {
        if (chatMediaViewerScale(scale) <= 1.02f) {
            // For example, a drag totalling -120px on item 2 of 5 moves to item 3, while -60px, or
            // any swipe past either end, leaves the index unchanged.
            if (chatMediaViewerDragX(dragX) < -90f && chatMediaViewerIndex(index) < items.lastIndex) chatMediaViewerSetIndex(index, chatMediaViewerIndex(index) + 1) else if (chatMediaViewerDragX(dragX) > 90f && chatMediaViewerIndex(index) > 0) chatMediaViewerSetIndex(index, chatMediaViewerIndex(index) - 1)
        }
        chatMediaViewerSetDragX(dragX, 0f)
    }) { _, dragAmount -> if (chatMediaViewerScale(scale) <= 1.02f) chatMediaViewerSetDragX(dragX, chatMediaViewerDragX(dragX) + dragAmount) }
}
