/*
 * Fills a lazy list when invoked on a LazyListScope: a labeled section of selected peers built
 * with onRemove, then a labeled section of candidates whose rows use onAdd.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.ralronia.app.data.ChatPeerDto

/** List body of the user exceptions dialog: the selected people first, then the candidates not selected yet. */
internal class UserExceptionsListContent(
    private val selected: List<ChatPeerDto>,
    private val candidates: List<ChatPeerDto>,
    private val onRemove: (String) -> Unit,
    private val onAdd: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        with(scope) {
            // The selected label and rows are skipped when nothing is selected, while the
            // logged-in label below always shows, even over an empty list.
            if (selected.isNotEmpty()) {
                item { SectionLabel("Selected people") }
                items(
                    selected.size,
                    key = { selected[it].chatPeerKey() },
                ) { ItemContent(selected, onRemove)(this, it) }
            }
            item { SectionLabel("Logged-in people") }
            // Candidates whose id matches any selected peer are dropped, so one peer never appears
            // in both sections.
            items(
                candidates.filter { it.id !in selected.map(ChatPeerDto::id) },
                key = { it.chatPeerKey() },
            ) { dto ->
                ExceptionRow(dto, selected = false, onClick = userExceptionAction(onAdd, dto))
            }
        }
    }
}
