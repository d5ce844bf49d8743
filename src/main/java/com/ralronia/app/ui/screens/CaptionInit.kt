/*
 * Each invoke call creates a new observable String state starting empty, never reused across
 * calls.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object CaptionInit : Function0<MutableState<String>> { override fun invoke(): MutableState<String> = mutableStateOf("") }
