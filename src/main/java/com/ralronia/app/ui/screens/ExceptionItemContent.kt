/*
 * Wraps one audience's exceptions card as a lazy-list item. All of its shared state (the search
 * query, picker flag, context and revision counter) goes straight to ExceptionsCardContent, which
 * does the rendering and the edits.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MediaAudience

class ExceptionItemContent(
    private val audience: MediaAudience,
    private val query: MutableState<String>,
    private val picker: MutableState<Boolean>,
    private val context: Context,
    private val revision: MutableIntState,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        StorageCard { ExceptionsCardContent(audience, query, picker, context, revision)(this) }
    }
}
