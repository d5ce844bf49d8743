package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

// Keeps the comment text at no more than 1000 characters.
internal class CommentTextLimiter(
    private val text: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        // Pasted text over 1000 characters is cut short, not rejected.
        text.value = p1.take(1000)
    }
}
