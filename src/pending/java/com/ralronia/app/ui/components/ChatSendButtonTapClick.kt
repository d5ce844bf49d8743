package com.ralronia.app.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

@Suppress("FunctionName", "ktlint:standard:function-naming")
internal fun chatSendButtonTapClick(
    enabled: Boolean,
    clickDelegate: State<() -> Unit>,
): (Offset) -> Unit =
    {
        if (enabled) {
            // Taps on a disabled button are dropped, and nothing reports whether they were
            // handled.
            chatSendButtonLambda2(clickDelegate).invoke()
        }
    }
