/*
 * Each invoke returns a fresh observable String state that starts out empty, one per call.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object TextInit : Function0<MutableState<String>> { override fun invoke(): MutableState<String> = mutableStateOf("") }
