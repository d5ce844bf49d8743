/*
 * Persists the draft as one media kind's rule for a network, then bumps the revision counter and
 * clears the selected kind.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.DownloadRule
import com.ralronia.app.data.MediaKind
import com.ralronia.app.data.NetworkDownload
import com.ralronia.app.data.NetworkKind

class DownloadRuleSave(private val net: NetworkKind, private val kind: MediaKind, private val draft: MutableState<DownloadRule>, private val revision: MutableIntState, private val ruleKind: MutableState<MediaKind?>) : () -> Unit {
    override fun invoke() {
        val download: NetworkDownload = DataStorage.download(net)
        // Replaces that kind's entry, switches the profile to "Другой", and saves the rule enabled
        // only if at least one audience is checked.
        DataStorage.saveDownload(net, download.copy(profile = "Другой", rules = download.rules + (kind.name to draft.value.copy(enabled = draft.value.audiences.isNotEmpty()))))
        val current = revision.intValue
        revision.intValue = current + 1
        ruleKind.value = null
    }
}
