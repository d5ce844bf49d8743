/*
 * Renders the body of an update prompt: a version title, a scrolling box of release notes with a
 * height limit, and a hint shown only while more notes lie below. The hint reads the same
 * scrollState the box scrolls with, so it disappears once the reader reaches the end.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

@Composable
fun UpdateReleaseNotes(
    version: String,
    notes: String
) {
    val scrollState = rememberScrollState()
    // The limit follows screen height: 640dp gives 288dp, 200dp gives 90dp raised to 96dp, and
    // 1000dp gives 450dp cut to 360dp.
    val configuration = LocalConfiguration.current
    // Notes area takes up to 45% of the screen height, clamped to a sensible range.
    val notesMaxHeight = (configuration.screenHeightDp * 0.45f).coerceIn(96f, 360f).dp

    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Lynx $version",
            style = MaterialTheme.typography.titleMedium
        )

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = notesMaxHeight)
                .verticalScroll(scrollState),
            contentAlignment = Alignment.TopStart
        ) {
            // Blank or whitespace-only notes are replaced by a fixed fallback message, so the box
            // is never empty.
            Text(
                text = notes.ifBlank {
                    "Доступна новая версия Lynx Messenger. Обновление скачивается с официального сайта app-downloads.example."
                }
            )
        }

        // False when the notes fit within the limit or the bottom is reached.
        if (scrollState.canScrollForward) {
            Text(
                text = "Прокрутите вниз, чтобы прочитать все изменения ↓",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
