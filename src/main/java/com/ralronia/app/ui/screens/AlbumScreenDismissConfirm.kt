/*
 * Cancels album deletion by setting the shared confirmation flag back to false, without calling
 * any delete callback.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AlbumScreenDismissConfirm(
    private val deleteAlbumConfirm: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        deleteAlbumConfirm.value = false
    }
}
