/*
 * Scrolls the folder strip to the selected folder, jumping instead of animating when reduced
 * motion is on.
 */
package com.ralronia.app.ui.screens

suspend fun chatsScreenFolderScroll(folderOrder: List<String>, reducedMotion: Boolean, folderStripState: androidx.compose.foundation.lazy.LazyListState, local: androidx.compose.runtime.MutableState<String>) {
                                // An unknown folder makes indexOf return -1, which is coerced to
                                // item 0.
                                val folderIndex = folderOrder.indexOf(local.value).coerceAtLeast(0)
                                if (reducedMotion) folderStripState.scrollToItem(folderIndex) else folderStripState.animateScrollToItem(folderIndex)
}
