package com.ralronia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.font.FontWeight

@Suppress("FunctionName", "ktlint:standard:function-naming")
internal fun sendExpiryDialogOptionText(selectedDelegate: MutableIntState): @Composable RowScope.() -> Unit {
    return {
        // Selection 0 shows the no-timer label and any other value the timer label; reading state
        // here recomposes on change.
        Text(
            if (sendExpiryDialogLambda13(selectedDelegate) == 0) {
                "Отправить без таймера"
            } else {
                "Отправить с таймером"
            },
            fontWeight = FontWeight.SemiBold,
        )
    }
}
