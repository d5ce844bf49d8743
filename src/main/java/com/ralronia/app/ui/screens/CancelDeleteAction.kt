/*
 * Clears the pending delete confirmation when invoked, so whatever reads that state sees no story
 * selected.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.StoryDto

private class CancelDeleteAction(
    private val deleteConfirm: MutableState<StoryDto?>,
) : () -> Unit {
    override fun invoke() {
        deleteConfirm.value = null
    }
}
