package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class RemoveChatButtonLabel(
    private val removing: MutableState<Boolean>,
    private val removeFromList: MutableState<Boolean>
) {
    @Composable
    fun invoke(scope: RowScope) {
        Text(
            when {
                removing.value -> "Подождите…"
                removeFromList.value -> "Удалить"
                else -> "Очистить"
            },
            color = MaterialTheme.colorScheme.error
        )
    }
}
