/*
 * Draws one chat peer row in a lazy list. The item at the given index is cast to ChatPeerDto and
 * shown as a rounded, clickable list item with an avatar, a name and a handle. Tapping the row
 * passes the peer's handle to the profile callback.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.ChatPeerDto

class DiscoverChatItem4(
    private val items: List<Any?>,
    private val onOpenProfile: (String) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if the list holds something else at this index, so
        // the caller must route only ChatPeerDto items here.
        val chat = items[index] as ChatPeerDto
        // The headline shows the display name and falls back to the handle when the name is null.
        // Clipping before clickable keeps the tap ripple inside the rounded corners.
        ListItem(
            modifier = Modifier
                .clip(RoundedCornerShape(18.dp))
                .clickable(onClick = { onOpenProfile(chat.handle) }),
            colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            headlineContent = {
                Text(
                    chat.displayName ?: chat.handle,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            },
            supportingContent = {
                Text(
                    chat.handle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            },
            leadingContent = { ProfileAvatar(handle = chat.handle, size = 38) }
        )
    }
}
