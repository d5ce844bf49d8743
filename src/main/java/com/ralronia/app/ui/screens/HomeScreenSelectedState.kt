/*
 * Each invocation returns a new MutableIntState starting at 0, so separate calls never share
 * state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object HomeScreenSelectedState : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(0)
}
