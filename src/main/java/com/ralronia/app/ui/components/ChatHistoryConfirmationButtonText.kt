package com.ralronia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("FunctionName", "ktlint:standard:function-naming")
internal fun chatHistoryConfirmationButtonText(
    busy: Boolean,
    deleteChat: Boolean,
): @Composable RowScope.() -> Unit =
    {
        Text(
            when {
                // busy is checked first, so the waiting label replaces both action labels while an
                // operation runs.
                busy -> "Подождите…"
                deleteChat -> "Удалить"
                else -> "Очистить"
            },
            color = MaterialTheme.colorScheme.error,
        )
    }
