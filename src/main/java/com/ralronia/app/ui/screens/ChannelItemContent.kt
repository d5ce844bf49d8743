/*
 * Draws one channel row for a lazy list. It looks up the channel by its index in the held list and
 * shows the verified title, a line with the slug and subscriber count, and the description when it
 * has one. A tap on the row passes that channel to the open callback.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.ChannelDto
import com.ralronia.app.ui.components.VerifiedName

class ChannelItemContent(
    private val items: List<ChannelDto>,
    private val onOpenChannel: (ChannelDto) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside 0 until items.size makes items[index] throw IndexOutOfBoundsException,
        // so the index must come from this same list.
        val item = items[index]
        // The row fills the full width, and a tap anywhere on it hands this item to onOpenChannel.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onOpenChannel(item) },
            shape = RoundedCornerShape(22.dp),
            color = Color.Transparent,
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
            ) {
                VerifiedName(
                    text = item.title,
                    verification = item.verification,
                    "channel",
                    item.id,
                    style = androidx.compose.material3.MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                // The slug and count share one line; slug "news" with 1200 subscribers shows
                // "@news • 1200 подписчиков".
                Text(
                    text = "@${item.slug} • ${item.subscribers} подписчиков",
                    color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // A blank or whitespace-only description is skipped, so no padded empty line
                // appears. A longer description is cut to three lines with an ellipsis.
                if (item.description.isNotBlank()) {
                    Text(
                        text = item.description,
                        modifier = Modifier.padding(top = 7.dp),
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
