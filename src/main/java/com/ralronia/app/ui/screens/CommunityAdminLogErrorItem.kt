/*
 * Renders an error row for the admin log list: the message in the theme's error colour, followed
 * by a retry button. The class holds the same API, id and shared state objects as the rest of the
 * screen and passes them unchanged to CommunityAdminLogRetryLoad, so a retry works on the same
 * state the list is drawn from.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityAdminEventDto
import kotlinx.coroutines.CoroutineScope

internal class CommunityAdminLogErrorItem(
    private val text: String,
    private val scope: CoroutineScope,
    private val api: RalroNiaApi,
    private val id: Long,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val cursor: MutableState<Long?>,
    private val filter: MutableState<String>,
    private val entries: MutableState<List<CommunityAdminEventDto>>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        // The colour comes from MaterialTheme.colorScheme.error, so it follows the current theme
        // and dark mode.
        Text(text = text, color = MaterialTheme.colorScheme.error)
        // A new CommunityAdminLogRetryLoad is built on every recomposition, and this button has no
        // enabled flag, so it stays clickable whatever loading holds.
        TextButton(
            onClick = CommunityAdminLogRetryLoad(
                scope = scope,
                api = api,
                id = id,
                loading = loading,
                error = error,
                cursor = cursor,
                filter = filter,
                entries = entries,
            ),
            content = { Text("Повторить") },
        )
    }
}
