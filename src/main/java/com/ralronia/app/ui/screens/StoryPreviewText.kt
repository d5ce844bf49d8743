/*
 * Composable content that shows a story preview's text in white with 12 dp padding on every side,
 * held as a function object over the story.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.StoryPreviewDto

private class StoryPreviewText(private val story: StoryPreviewDto) : (@Composable () -> Unit) {
    @Composable
    override fun invoke() {
        Text(text = story.text, modifier = Modifier.padding(12.dp), color = Color.White)
    }
}
