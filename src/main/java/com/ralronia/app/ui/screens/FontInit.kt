/*
 * Each invoke builds a separate observable String state whose starting value is "Roboto".
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object FontInit : Function0<MutableState<String>> { override fun invoke(): MutableState<String> = mutableStateOf("Roboto") }
