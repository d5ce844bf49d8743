/*
 * Chooses the reply-toggle label for a comment shown in a row. If the comment's id is in the
 * shared expanded set, it shows the collapse text; otherwise it shows the show-replies text with
 * count appended.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CommunityCommentDto

@Composable
fun RowScope.ReplyToggleText(
    comment: CommunityCommentDto,
    count: Int,
    expanded: MutableState<Set<Long>>,
) {
    Text(
        text = if (expanded.value.contains(comment.id)) {
            "Свернуть ответы"
        } else {
            "Показать ответы (${count})"
        },
    )
}
