/*
 * Builds the rows of a lazy list of users, each with an avatar and optional online dot, a name and
 * a presence line. Tapping a row passes that user's username to the callback. The class is itself
 * a function over LazyListScope, so an instance can be handed to a LazyColumn as its content.
 * Users appear in the order given.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.data.UserDto
import com.ralronia.app.data.formatLastSeen
import com.ralronia.app.ui.components.AvatarView
import com.ralronia.app.ui.components.VerifiedName

internal class NewMessageListContent(
    private val sorted: List<UserDto>,
    private val onOpenUser: (String) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Rows are keyed by user id so they keep their identity when the list changes; Compose
        // lazy lists reject duplicate keys, so every id must be unique.
        scope.items(sorted, key = { it.id }) { dto ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onOpenUser(dto.username) }
                    .padding(horizontal = 18.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box {
                    // The avatar label falls back to the bare username when the display name is
                    // empty or only whitespace; the avatar is 52dp.
                    AvatarView(
                        if (dto.display_name.isBlank()) dto.username else dto.display_name,
                        dto.avatar_url,
                        52.dp
                    )
                    // Green online dot with a ring in the background colour
                    if (dto.online) {
                        // Modifier order draws the ring: a 13dp circle in the screen background
                        // colour, then 2dp of padding, then the green fill in the remaining 9dp.
                        // The result is a 2dp ring that separates the dot from the avatar.
                        Box(
                            Modifier
                                .align(Alignment.BottomEnd)
                                .size(13.dp)
                                .background(MaterialTheme.colorScheme.background, CircleShape)
                                .padding(2.dp)
                                .background(Color(0xFF35C759), CircleShape)
                        )
                    }
                }
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 12.dp)
                ) {
                    // Unlike the avatar, this fallback prefixes "@", so username "alice" with a
                    // blank display name shows as "@alice".
                    VerifiedName(
                        text = if (dto.display_name.isBlank()) "@" + dto.username else dto.display_name,
                        verification = dto.verification,
                        entity = "user",
                        id = dto.id,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Online users get the localized "online" text in the primary colour; everyone
                    // else gets their formatted last-seen time in a muted colour.
                    Text(
                        text = if (dto.online) LynxLocale.tr("в сети", "online")
                        else formatLastSeen(dto.last_seen_at),
                        color = if (dto.online) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            // The 82dp inset is 18dp row padding plus the 52dp avatar plus the 12dp column
            // padding, so the divider starts under the text rather than the avatar.
            HorizontalDivider(
                modifier = Modifier.padding(start = 82.dp),
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.3f)
            )
        }
    }
}
