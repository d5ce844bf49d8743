package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CreatePostTextChange(
    private val busy: Boolean,
    private val text: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Edits are ignored while the post is being sent; text is capped at 2000 characters.
        if (!busy) {
            // take keeps the first 2000 characters, so a 2500-character paste stores only 2000.
            text.value =
                it.take(2000)
        }
    }
}
