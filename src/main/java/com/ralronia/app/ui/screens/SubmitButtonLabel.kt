/*
 * Chooses the submit button text inside a Row from two flags: deleting with submitting gives the
 * first label, submitting alone the second, and anything else, including deleting without
 * submitting, the third.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class SubmitButtonLabel(
    private val deleting: Boolean,
    private val submitting: Boolean,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            when {
                deleting && submitting -> "Удалить навсегда"
                submitting -> "Подтвердить"
                else -> "Отправить код"
            }
        )
    }
}
