/*
 * Unguarded variant: each call passes "video" to onStartCall.
 */
package com.ralronia.app.ui.screens

import kotlin.Unit

internal class StartVideoCallAction(
    private val onStartCall: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onStartCall("video")
    }
}
