/*
 * Creates observable folder state that starts at "all", the value the folder scroll looks up.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.mutableStateOf

fun chatsScreenFolderState(): androidx.compose.runtime.MutableState<String> = mutableStateOf("all")
