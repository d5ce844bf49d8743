/*
 * Shows the screen title from shared step and kind state: a community heading on step 0, then a
 * group or channel heading.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class CreateScreenTitle(
    private val step: MutableIntState,
    private val kind: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = when {
                step.value == 0 -> "Новое сообщество"
                // Any kind other than "group" gets the channel heading.
                kind.value == "group" -> "Новая группа"
                else -> "Новый канал"
            },
        )
    }
}
