/*
 * Switch callback that writes back a copy of the draft rule with wifiOnly set to the checked
 * state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.DownloadRule

class FlagChange(private val draft: MutableState<DownloadRule>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        val state = draft
        setDraft(state, getDraft(state).copy(wifiOnly = checked))
    }
}
