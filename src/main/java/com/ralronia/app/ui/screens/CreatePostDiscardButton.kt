/*
 * Composable text button that only closes the discard prompt by setting its shared flag to false.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class CreatePostDiscardButton(
    private val discardOpen: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = remember { { discardOpen.value = false } },
            content = { Text("Назад") },
        )
    }
}
