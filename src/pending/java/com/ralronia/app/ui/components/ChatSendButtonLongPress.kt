package com.ralronia.app.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/**
 * Unlike the long-click variant, this never checks enabled, so feedback and handler run on every
 * long press.
 */
@Suppress("FunctionName", "ktlint:standard:function-naming")
internal fun chatSendButtonLongPress(
    haptic: HapticFeedback,
    longClickDelegate: State<(() -> Unit)?>,
): (Offset) -> Unit =
    {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        chatSendButtonLambda3(longClickDelegate)?.invoke()
    }
