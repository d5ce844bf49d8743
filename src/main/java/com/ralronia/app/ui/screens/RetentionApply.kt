/*
 * Saves the chosen retention in days for one audience, then increments the revision counter.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.MediaAudience

class RetentionApply(private val audience: MediaAudience, private val days: Int, private val revision: MutableIntState, private val retention: MutableState<MediaAudience?>) : () -> Unit {
    override fun invoke() {
        DataStorage.setRetention(audience, days)
        val current = revision.intValue
        revision.intValue = current + 1
        // Resetting the selected audience to null ends the retention choice, and this runs only
        // after the value is stored.
        retention.value = null
    }
}
