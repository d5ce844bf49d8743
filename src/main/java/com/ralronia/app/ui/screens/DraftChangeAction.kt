package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import java.util.UUID

internal class DraftChangeAction(private val text: MutableState<String>, private val clientId: MutableState<String>) : (String) -> Unit {
    operator override fun invoke(it: String) {
        // The draft is capped at 4000 characters, so a longer paste is cut.
        text.value = it.take(4000)
        // Any edit of the draft starts a new request id.
        clientId.value = UUID.randomUUID().toString()
    }
}
