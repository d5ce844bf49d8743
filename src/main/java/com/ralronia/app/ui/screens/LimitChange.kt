/*
 * Slider callback for the draft's size cap: values under 100.5 are truncated and floored at 1, so
 * 0.4 gives 1 and 42.9 gives 42.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.DownloadRule

class LimitChange(private val draft: MutableState<DownloadRule>) : (Float) -> Unit {
    override fun invoke(value: Float) {
        val state = draft
        // The slider's top end means "no limit" (0)
        state.value = state.value.copy(maxMb = if (value >= 100.5f) 0 else value.toInt().coerceAtLeast(1))
    }
}
