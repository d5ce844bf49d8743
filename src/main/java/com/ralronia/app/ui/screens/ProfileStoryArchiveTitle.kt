/*
 * Supplies the bold story-archive title; its Russian text is fixed here rather than passed through
 * LynxLocale.tr.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object ProfileStoryArchiveTitle {
    val storyArchiveTitle: @Composable () -> Unit = {
        Text("Архив историй", fontWeight = FontWeight.Bold)
    }
}
