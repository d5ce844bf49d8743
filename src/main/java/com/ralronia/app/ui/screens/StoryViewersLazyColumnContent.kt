/*
 * Renders the viewer list of a story as lazy list rows, one per StoryViewerDto. The class is
 * itself a function of LazyListScope, so an instance can be handed directly as the content of a
 * lazy column. Each row shows an avatar, a name, a view time and, when present, a reaction badge,
 * and taps go to onOpenProfile through storyViewerOpenProfileClickAction.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.StoryViewerDto
import com.ralronia.app.data.formatMessageTime
import com.ralronia.app.ui.components.AvatarView

internal class StoryViewersLazyColumnContent(
    private val viewers: List<StoryViewerDto>,
    private val onOpenProfile: (String) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // with() brings the scope into receiver position so the items extension can be called on
        // it.
        with(lazyListScope) {
            // Every row is keyed by storyViewerKey; Compose requires these keys to be unique
            // within the list.
            items(
                viewers,
                key = ::storyViewerKey
            ) { dto ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = storyViewerOpenProfileClickAction(onOpenProfile, dto))
                        .padding(horizontal = 18.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AvatarView(if (dto.display_name.isBlank()) dto.username else dto.display_name, dto.avatar_url, 48.dp)
                    // weight(1f) lets the text column take the leftover width, which pushes the
                    // badge to the row's end.
                    Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                        Text(if (dto.display_name.isBlank()) dto.username else dto.display_name, fontWeight = FontWeight.Bold)
                        // A null viewed_at gives an empty string, so the row still has a second
                        // text line.
                        Text(
                            dto.viewed_at?.let { formatMessageTime(it) }.orEmpty(),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // Reaction badge only when the viewer left a non-blank emoji
                    dto.reaction_emoji?.takeIf { it.isNotBlank() }?.let { emoji ->
                        Surface(shape = CircleShape, color = MaterialTheme.colorScheme.surfaceContainerHighest) {
                            ReactionEmojiView(emoji)
                        }
                    }
                }
            }
        }
    }
}
