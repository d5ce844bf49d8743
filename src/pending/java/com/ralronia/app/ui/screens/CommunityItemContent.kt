/*
 * Draws one community row for a lazy list, looked up by index: the verified title, the slug and
 * member count, a one-line description, an icon button and a join button. The shared joiningId
 * state drives both the busy look of the join button and whether rows accept taps. The tap itself
 * is handed to communityClick along with the scope, the api, the error state and the open
 * callback.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.ui.components.VerifiedName

import kotlinx.coroutines.CoroutineScope

/**
 * joiningId and communityError come in as MutableState rather than being owned here. Every row
 * given the same instances reads and writes the same values, and each change recomposes those
 * rows.
 */
class CommunityItemContent(
    private val items: List<CommunityDto>,
    private val joiningId: MutableState<String?>,
    private val communityScope: CoroutineScope,
    private val communityApi: RalroNiaApi,
    private val onOpenCommunity: (CommunityDto) -> Unit,
    private val communityError: MutableState<Any?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Same precondition as the channel row: an index outside 0 until items.size makes
        // items[index] throw IndexOutOfBoundsException.
        val item = items[index]
        // In the trailing button, busy is true only when joiningId equals this item's slug. The
        // text and description check busy before joined, and the button is enabled only when the
        // row is neither busy nor joined. For example, joiningId "city" on a row with slug "city"
        // shows the busy text and disables the button. The row itself is clickable only while
        // joiningId is null, so any pending join blocks taps on every row that shares that state.
        ListItem(
            headlineContent = {
                VerifiedName(
                    text = item.title,
                    verification = item.verification,
                    textColor = com.ralronia.app.ui.theme.NetworkBlue,
                )
            },
            supportingContent = {
                Column {
                    // The slug and count sit on a single ellipsized line; slug "city" with 40
                    // members shows "@city - 40 участников".
                    Text(
                        text = "@${item.slug} - ${item.members} участников",
                        color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // This description is shown even when it is blank, and it is limited to one
                    // line.
                    Text(
                        text = item.description,
                        modifier = Modifier.padding(top = 4.dp),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            },
            leadingContent = {
                PressableGlyphButton(
                    size = 42.dp,
                    variant = GlyphVariant.Secondary,
                    contentDescription = "Сообщество ${item.title}",
                ) {
                    // A blank icon falls back to the default emoji. In inspection mode the icon
                    // name is fixed to "village" instead of item.iconKey.
                    DenseIcon(
                        item.icon.ifBlank { "🏙️" },
                        color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant,
                        textSize = 17.sp,
                        iconName = if (androidx.compose.ui.platform.LocalInspectionMode.current) "village" else item.iconKey,
                    )
                }
            },
            trailingContent = {
                val busy = joiningId.value == item.slug
                GlyphLabelButton(
                    modifier = Modifier.defaultMinSize(minWidth = 94.dp),
                    variant = GlyphVariant.Primary,
                    text = if (busy) "session" else if (item.joined) "all" else "filter",
                    glyphName = if (item.joined) "messages" else "filter",
                    contentDescription = if (busy) "Вступаем" else if (item.joined) "Сообщество уже выбрано" else "Вступить в ${item.title}",
                    enabled = !busy && !item.joined,
                    compact = false,
                )
            },
            modifier = Modifier
                .clip(androidx.compose.foundation.shape.RoundedCornerShape(22.dp))
                .clickable(
                    enabled = joiningId.value == null,
                    onClick = {
                        communityClick(
                            joiningId = joiningId,
                            item = item,
                            communityScope = communityScope,
                            communityApi = communityApi,
                            onOpenCommunity = onOpenCommunity,
                            communityError = communityError,
                        )
                    },
                ),
            colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        )
    }
}
