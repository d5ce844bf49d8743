package com.ralronia.app.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

@Suppress("FunctionName", "ktlint:standard:function-naming")
internal fun chatSendButtonLongClick(
    enabled: Boolean,
    haptic: HapticFeedback,
    longClickDelegate: State<(() -> Unit)?>,
): () -> Boolean =
    {
        if (enabled) {
            // Haptic feedback fires whenever enabled, even if no long-click handler is set, and
            // the click still counts as handled.
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            chatSendButtonLambda3(longClickDelegate)?.invoke()
            true
        } else {
            false
        }
    }
