/*
 * Each invoke creates a separate primitive Float state starting at 0.065f, avoiding boxing.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf

private object TextSizeInit : Function0<MutableFloatState> { override fun invoke(): MutableFloatState = mutableFloatStateOf(0.065f) }
