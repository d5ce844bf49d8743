/*
 * Shows an error-coloured lazy-list button that asks the server to leave community id, then either
 * calls onChanged and onBack or puts an error message in errorState.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LeaveGroupItem(
    private val scope: CoroutineScope,
    private val onChanged: () -> Unit,
    private val onBack: () -> Unit,
    private val api: RalroNiaApi,
    private val id: Long,
    private val errorState: MutableState<String?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        TextButton(onClick = {
            scope.launch {
                // runCatching turns a thrown call, such as a network failure, into null, so it
                // takes the same error branch as a non-successful response.
                val response = runCatching { api.leaveCommunity(id) }.getOrNull()
                if (response?.isSuccessful == true) { onChanged(); onBack() } else errorState.value = "Не удалось покинуть сообщество"
            }
        }, content = { Text("Покинуть сообщество", color = MaterialTheme.colorScheme.error) })
    }
}
