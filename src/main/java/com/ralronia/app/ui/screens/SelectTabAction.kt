/*
 * Click handler that selects a tab by writing the pair's first value into the shared tab state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlin.Pair
import kotlin.Unit

internal class SelectTabAction(
    private val item: Pair<String, String>,
    private val tab: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        tab.value = item.first
    }
}
