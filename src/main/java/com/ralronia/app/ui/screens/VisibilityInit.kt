/*
 * Each invoke creates a separate observable String state whose starting value is "everyone".
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object VisibilityInit : Function0<MutableState<String>> { override fun invoke(): MutableState<String> = mutableStateOf("everyone") }
