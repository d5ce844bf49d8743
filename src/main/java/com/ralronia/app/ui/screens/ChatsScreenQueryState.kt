/*
 * Creates observable query text state that starts empty; Compose readers recompose when it
 * changes.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.mutableStateOf

fun chatsScreenQueryState(): androidx.compose.runtime.MutableState<String> = mutableStateOf("")
