/*
 * Dismisses the clear-storage confirmation by setting its state to null, with no other effect.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.MediaKind

internal class DismissClearConfirmAction(
    private val clearConfirm: MutableState<Set<MediaKind>?>
) : () -> Unit {
    override fun invoke() { clearConfirm.value = null }
}
