/*
 * When invoked, stores the currently selected media kinds as the set awaiting clear confirmation.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MediaKind

internal class ClearConfirmRequest(
    private val selected: MutableState<Set<MediaKind>>,
    private val clearConfirm: MutableState<Set<MediaKind>>,
) : () -> Unit {
    override fun invoke() {
        clearConfirm.value = selected.value.toSet()
    }
}
