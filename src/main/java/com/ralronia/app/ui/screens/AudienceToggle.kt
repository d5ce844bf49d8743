/*
 * Switch callback that adds or removes this audience's name in the draft rule's audiences,
 * assigning a new copy so Compose sees the change.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.DownloadRule
import com.ralronia.app.data.MediaAudience

class AudienceToggle(private val audience: MediaAudience, private val draft: MutableState<DownloadRule>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        val state = draft
        state.value = state.value.copy(audiences = if (checked) draft.value.audiences + audience.name else draft.value.audiences - audience.name)
    }
}
