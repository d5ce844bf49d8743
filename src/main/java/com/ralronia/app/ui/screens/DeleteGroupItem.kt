/*
 * Shows an error-coloured text button in a lazy list whose only action is setting the shared
 * delete flag to true.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class DeleteGroupItem(
    private val deleteGroupState: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Remembered without keys, so the click lambda keeps the first composition's state object.
        TextButton(onClick = remember {
            { deleteGroupState.value = true }
        }, content = { Text("Удалить сообщество", color = MaterialTheme.colorScheme.error) })
    }
}
