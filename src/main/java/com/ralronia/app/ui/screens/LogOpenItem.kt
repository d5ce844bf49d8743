/*
 * Shows a full-width lazy-list text button that only sets the shared log-open flag to true,
 * leaving the showing of the log to whoever reads that flag.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class LogOpenItem(
    private val logOpenState: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Remembered without keys, so recomposition reuses one click lambda.
        TextButton(onClick = remember {
            { logOpenState.value = true }
        }, content = { Text("Журнал действий") }, modifier = Modifier.fillMaxWidth())
    }
}
