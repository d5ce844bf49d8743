/*
 * Confirms a pending photo delete: resets the shared id to 0L, then passes the previously stored
 * id to onDeleteMedia.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableLongState

internal class AlbumScreenConfirmMediaDelete(
    private val onDeleteMedia: (Long) -> Unit,
    private val deleteId: MutableLongState,
) : Function0<Unit> {
    override fun invoke() {
        // Read before the reset, which would otherwise overwrite it.
        val id = deleteId.longValue
        deleteId.longValue = 0L
        onDeleteMedia(id)
    }
}
