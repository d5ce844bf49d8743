/*
 * Creates a fresh mutable integer state for alignment on each call, always starting at 1.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object AlignmentStateInit : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(1)
}
