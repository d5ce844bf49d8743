/*
 * Each invoke builds a separate observable Int state, starting at 24, for its caller.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object HoursInit : Function0<MutableIntState> { override fun invoke(): MutableIntState = mutableIntStateOf(24) }
