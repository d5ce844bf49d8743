/*
 * Each invoke yields a new Int state; the Long 0xFFFFFFFF narrows to -1 through toInt.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object ColorInit : Function0<MutableIntState> { override fun invoke(): MutableIntState = mutableIntStateOf(0xFFFFFFFF.toInt()) }
