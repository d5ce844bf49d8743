/*
 * Lazy-list item that shows an error message in the theme's error color. A retry button appears
 * under the message while no settings are held.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SecuritySettingsDto
import kotlinx.coroutines.CoroutineScope

internal class SettingsErrorItem(
    private val message: String,
    private val settingsState: MutableState<SecuritySettingsDto?>,
    private val api: RalroNiaApi,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        Text(text = message, color = MaterialTheme.colorScheme.error)
        // Retry is offered only while the settings have never loaded
        if (settingsState.value == null) {
            // The button is disabled while busy. A click runs loadSettings in the given scope
            // through runAction, which also receives busyState and errorState. Once settingsState
            // becomes non-null, the next recomposition removes the button.
            TextButton(
                enabled = !busyState.value,
                onClick = { scope.runAction(busyState, errorState) { loadSettings(api = api, settingsState = settingsState) } },
                content = { Text("Повторить") },
            )
        }
    }
}
