package com.ralronia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.ralronia.app.ui.icons.LynxIcons

/**
 * Grid content in two modes: a null onSelectedMany picks one item and closes, otherwise taps
 * toggle a multi-selection capped at maxSelection.
 */
private class GalleryGridContent(
    private val itemsState: MutableState<List<GalleryMediaItem>>,
    private val onSelectedMany: ((List<GalleryMediaItem>) -> Unit)?,
    private val onSelected: (GalleryMediaItem) -> Unit,
    private val onDismiss: () -> Unit,
    private val maxSelection: Int,
    private val selected: MutableState<List<GalleryMediaItem>>,
    private val selectionError: MutableState<String?>,
) : (LazyGridScope) -> Unit {
    override fun invoke(lazyGrid: LazyGridScope) {
            // Read once per invocation, so keys and item lookups use the same list even if
            // itemsState changes later.
            val galleryItems = itemsState.value
            lazyGrid.items(
                count = galleryItems.size,
                key = { index -> galleryItems[index].uri.toString() },
                itemContent = { index ->
                    val item = galleryItems[index]
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(4.dp))
                            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                            .semantics {
                                contentDescription = galleryItemContentDescription(item, index)
                                role = Role.Image
                            }
                            .clickable {
                                // Single-pick mode hands the item over and closes at once, with no
                                // selection state.
                                if (onSelectedMany == null) {
                                    onSelected(item)
                                    onDismiss()
                                } else {
                                    val currentSelection = selected.value
                                    // Items are matched by uri, not by object equality.
                                    val alreadySelected = currentSelection.any { it.uri == item.uri }
                                    if (alreadySelected) {
                                        // Tapping a selected item removes it and clears any cap
                                        // error.
                                        selected.value = currentSelection.filterNot { it.uri == item.uri }
                                        selectionError.value = null
                                    } else if (currentSelection.size >= maxSelection) {
                                        selectionError.value = "Select up to $maxSelection items"
                                    } else {
                                        // Appending keeps tap order, which the badge numbers show.
                                        // Select A, B, C for badges 1, 2, 3; removing B makes C
                                        // show 2.
                                        selected.value = currentSelection + item
                                        selectionError.value = null
                                    }
                                }
                            },
                        contentAlignment = Alignment.TopStart,
                    ) {
                        AsyncImage(
                            model = item.uri,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                        if (onSelectedMany != null) {
                            // Position in the selection, or -1 when the item is not selected.
                            val selectedIndex = selected.value.indexOfFirst { it.uri == item.uri }
                            if (selectedIndex >= 0) {
                                // Tint over selected tiles.
                                Box(
                                    Modifier
                                        .fillMaxSize()
                                        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)),
                                )
                            }
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(7.dp)
                                    .size(26.dp)
                                    .clip(CircleShape)
                                    .background(
                                        if (selectedIndex >= 0) {
                                            MaterialTheme.colorScheme.primary
                                        } else {
                                            Color.Black.copy(alpha = 0.40f)
                                        },
                                    ),
                                contentAlignment = Alignment.Center,
                            ) {
                                // One-based tap order, matching the appended selection list.
                                if (selectedIndex >= 0) {
                                    Text(
                                        text = "${selectedIndex + 1}",
                                        color = MaterialTheme.colorScheme.onPrimary,
                                        style = MaterialTheme.typography.labelMedium,
                                    )
                                } else {
                                    // An empty circle with a plus sign marks an unselected tile.
                                    Icon(LynxIcons.Default.add, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
                                }
                            }
                        }
                        // Video tiles get a duration badge in the bottom-right corner.
                        if (item.isVideo()) {
                            Row(
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .padding(5.dp)
                                    .background(Color.Black.copy(alpha = 0.58f), RoundedCornerShape(8.dp))
                                    .padding(horizontal = 6.dp, vertical = 3.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(
                                    imageVector = LynxIcons.Default.playArrow,
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp),
                                    tint = Color.White,
                                )
                                Text(
                                    text = " " + formatGalleryDuration(item.durationMs),
                                    color = Color.White,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                    }
                },
            )
        }
}
