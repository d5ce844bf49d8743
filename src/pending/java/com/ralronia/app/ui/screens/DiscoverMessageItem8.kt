/*
 * Renders one search-result message row for a lazy list, casting the indexed item to MessageDto.
 * The row shows the sender and recipient handles, a short preview of the encoded payload and the
 * sender's avatar. A tap hands the whole message to the caller's callback.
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

import com.ralronia.app.data.MessageDto

class DiscoverMessageItem8(
    private val items: List<Any?>,
    private val onOpenSearchMessage: (MessageDto) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at this index is not a MessageDto.
        val msg = items[index] as MessageDto
        // The preview is the first 48 characters of the Base64 ciphertext string, shortened
        // further by the two-line ellipsis, and nothing is decoded here. Clip comes before
        // clickable so the ripple stays within the rounded shape.
        ListItem(
            colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            modifier = Modifier
                .clip(RoundedCornerShape(18.dp))
                .clickable(onClick = { onOpenSearchMessage(msg) }),
            headlineContent = {
                Text(
                    "@${msg.fromHandle} → @${msg.toHandle}",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    fontWeight = FontWeight.SemiBold
                )
            },
            supportingContent = {
                Text(
                    msg.ciphertextB64.take(48),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            },
            leadingContent = { ProfileAvatar(handle = msg.fromHandle, size = 36) }
        )
    }
}
