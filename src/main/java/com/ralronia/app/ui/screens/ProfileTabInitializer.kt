/*
 * Each call creates a new Compose state holding the tab id, initially "posts".
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// 当前 Tab ID：posts / media / tags。
internal object ProfileTabInitializer : Function0<MutableState<String>> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("posts")
    }
}
