package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope

private object FeedPlaceholderItems : Function1<LazyListScope, Unit> {
    override fun invoke(LazyColumn: LazyListScope) {
        // Always four skeleton rows, whatever the feed size.
        LazyColumn.items(4) { IosPostPlaceholder() }
    }
}
