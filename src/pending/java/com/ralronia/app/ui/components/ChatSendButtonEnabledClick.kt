package com.ralronia.app.ui.components

import androidx.compose.runtime.State

@Suppress("FunctionName", "ktlint:standard:function-naming")
internal fun chatSendButtonEnabledClick(
    enabled: Boolean,
    clickDelegate: State<() -> Unit>,
): () -> Boolean =
    {
        if (enabled) {
            // Returns true only when enabled, so disabled clicks are reported as not handled.
            chatSendButtonLambda2(clickDelegate).invoke()
            true
        } else {
            false
        }
    }
