/*
 * Clears one audience exception, then bumps the shared revision counter.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.MediaAudience

class ExceptionRemoveAction(
    private val audience: MediaAudience,
    private val id: String,
    private val revision: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // The id must be a decimal Long string; otherwise toLong throws before storage changes.
        DataStorage.setException(audience, id.toLong(), null)
        revision.intValue = revision.intValue + 1
    }
}
