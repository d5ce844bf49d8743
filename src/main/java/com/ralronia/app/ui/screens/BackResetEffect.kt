/*
 * Suspend callback that sets the back-gesture progress to 0 and, while a chat is open, also sets
 * the selected tab index to 1.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState

import com.ralronia.app.AppUiState

import kotlinx.coroutines.CoroutineScope

class BackResetEffect(
    private val state: AppUiState,
    private val backProgress: MutableFloatState,
    private val selected: MutableIntState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (state.activeChat == null) {
            backProgress.floatValue = 0f
        } else {
            // Progress is zeroed on both branches.
            backProgress.floatValue = 0f
            selected.intValue = 1
        }
    }
}
