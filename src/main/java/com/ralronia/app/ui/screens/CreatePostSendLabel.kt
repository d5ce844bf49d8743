/*
 * Composable content for the publish button: a small spinner while busy, otherwise the publish
 * text. busy is fixed when the object is built, so the label changes only when a new instance is
 * created. The RowScope parameter is accepted but unused.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CreatePostSendLabel(
    private val busy: Boolean,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        if (busy) {
            CircularProgressIndicator(
                modifier = Modifier.size(17.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp,
            )
        } else {
            Text("Опубликовать")
        }
    }
}
