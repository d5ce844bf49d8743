/*
 * Serves as a text field decoration box: it shows a faded placeholder over the full width while
 * the text is empty, with the field drawn on top. The placeholder size comes from textSize as a
 * fraction of the width w, so 0.05 × 1080 px gives 54 px before conversion to sp. Both are aligned
 * to the top start of the box.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density

private class StoryComposerBoxContent(
    private val density: Density,
    private val text: MutableState<String>,
    private val w: Int,
    private val textSize: MutableFloatState,
) : @Composable (@Composable () -> Unit) -> Unit {
    @Composable
    override fun invoke(field: @Composable () -> Unit) {
        Box(contentAlignment = Alignment.TopStart) {
            if (text.value.isEmpty()) {
                Text(
                    text = "Ваш текст",
                    color = Color.White.copy(alpha = 0.5f),
                    // textSize is a fraction of the width, converted to sp for display.
                    fontSize = with(density) { (textSize.floatValue * w).toSp() },
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The field must be called on every composition, since it is the editable text;
            // drawing it last puts it above the placeholder.
            field()
        }
    }
}
