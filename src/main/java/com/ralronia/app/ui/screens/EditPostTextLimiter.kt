/*
 * Writes its input into the text state, keeping only the first 2000 characters; shorter input is
 * stored unchanged.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class EditPostTextLimiter(
    private val textState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        textState.value = input.take(2000)
    }
}
