/*
 * A composable label that shows a playback rate followed by a descriptive word chosen for that
 * rate.
 */
package com.ralronia.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class RateLabel(
    private val rate: Float,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // 1f prints as "1.0" and loses ".0" to become "1×", while 1.5f stays "1.5×". Any rate not
        // listed, such as 2f, falls to the else label.
        Text(
            "${rate.toString().removeSuffix(".0")}×  " + when (rate) {
                0.2f -> "Очень медленно"
                0.5f -> "Медленно"
                1f -> "Стандартно"
                1.5f -> "Быстро"
                else -> "Очень быстро"
            },
        )
    }
}
