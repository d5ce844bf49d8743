/*
 * Each invoke returns a fresh primitive Float state with starting value 0.5f, one per call.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf

private object YInit : Function0<MutableFloatState> { override fun invoke(): MutableFloatState = mutableFloatStateOf(0.5f) }
