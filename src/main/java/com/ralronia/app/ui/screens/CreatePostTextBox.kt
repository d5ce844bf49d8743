/*
 * Decoration box for the post text field. It wraps the field's inner input and shows a faded
 * two-line placeholder while the shared text is empty. Both are stacked at the top-start corner of
 * the Box.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

internal class CreatePostTextBox(
    private val text: MutableState<String>,
) : @Composable (@Composable () -> Unit) -> Unit {
    @Composable
    override fun invoke(inner: @Composable (() -> Unit)) {
        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            // Placeholder shown under the input while it is empty.
            if (text.value.isEmpty()) {
                // The onSurfaceVariant color at 60% alpha makes the hint read as a prompt rather
                // than as entered text.
                Text(
                    text = "Что нового?\nПоделитесь моментом или мыслью…",
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                    fontSize = 19.sp,
                    lineHeight = 28.sp,
                )
            }
            // This is composed last, so the input is drawn above the placeholder.
            inner()
        }
    }
}
