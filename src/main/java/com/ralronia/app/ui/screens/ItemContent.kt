package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ralronia.app.data.ChatPeerDto

/** Row of the exceptions list in UserExceptionsDialog; removing a peer passes its username to onRemove. */
internal class ItemContent(
    private val items: List<Any?>,
    private val onRemove: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // This cast assumes every item is a ChatPeerDto. Any other type throws ClassCastException.
        val dto = items[index] as ChatPeerDto
        // The removal lambda captures this row's dto, so onRemove gets the clicked peer's
        // username.
        ExceptionRow(dto, true) { onRemove(dto.username) }
    }
}
