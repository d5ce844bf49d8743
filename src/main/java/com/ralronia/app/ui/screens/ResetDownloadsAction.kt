/*
 * Resets the stored download settings, then increments revision so readers of the counter refresh.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import com.ralronia.app.data.DataStorage

class ResetDownloadsAction(
    private val revision: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        DataStorage.resetDownloads()
        revision.intValue = revision.intValue + 1
    }
}
