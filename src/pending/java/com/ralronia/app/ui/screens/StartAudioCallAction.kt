/*
 * Unguarded variant: each call passes "audio" to onStartCall.
 */
package com.ralronia.app.ui.screens

import kotlin.Unit

internal class StartAudioCallAction(
    private val onStartCall: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onStartCall("audio")
    }
}
