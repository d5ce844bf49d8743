/*
 * A function object that stores edited title text, cut to its first 120 characters.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class TitleChangeHandler(
    private val title: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        title.value = it.take(120)
    }
}
