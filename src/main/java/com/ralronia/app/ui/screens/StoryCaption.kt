/*
 * Shows a story caption over a dark bottom gradient, either as a two-line preview or as the full
 * text in a scrollable area. The caller owns the expanded flag and gets change requests through
 * onExpanded. In the preview, a length and newline guess for overflow is corrected by the real
 * text layout, and the expand label appears only while overflow is true. The full view renders
 * through LynxLinkText so profile links reach onOpenProfile, and a label there asks to collapse.
 */
package com.ralronia.app.ui.screens

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.components.LynxLinkText
import com.ralronia.app.ui.components.LynxMotion
import com.ralronia.app.ui.components.MotionArea

@Composable
fun StoryCaption(
    text: String,
    expanded: Boolean,
    onExpanded: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    onOpenProfile: (String) -> Unit = {}
) {
    // Keyed on text, so a new caption starts from a fresh guess: 120 characters gives true, and 50
    // characters with two newlines gives true, while 80 characters with one newline gives false
    // until layout reports a clip. Nothing sets it back to false for the same text.
    var overflow by remember(text) { mutableStateOf(text.length > 110 || text.count { it == '\n' } > 1) }
    // Caps the expanded caption at 38% of the screen height; an 800dp tall screen gives 304dp.
    val maxCaptionHeight = (LocalConfiguration.current.screenHeightDp * 0.38f).dp

    // animateContentSize comes first in the chain, so the gradient and padding follow the animated
    // size when the caption switches between preview and full text.
    Column(
        modifier = modifier
            .animateContentSize(LynxMotion.spec(160, MotionArea.Stories))
            .background(
                Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.82f)))
            )
            .padding(start = 12.dp, end = 12.dp, top = 20.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (expanded) {
            LynxLinkText(
                text = text,
                color = Color.White,
                linkColor = Color(0xFF9CC5FF),
                onOpenProfile = onOpenProfile,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = maxCaptionHeight)
                    .clipToBounds()
                    .verticalScroll(rememberScrollState())
                    .semantics {
                        contentDescription = "Подпись истории"
                    }
            )
            Text(
                "Свернуть",
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .align(Alignment.End)
                    .clickable { onExpanded(false) }
                    .padding(top = 10.dp, bottom = 4.dp)
            )
        } else {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Bottom
            ) {
                Text(
                    text,
                    color = Color.White,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .weight(1f)
                        .clickable(enabled = overflow) { onExpanded(true) }
                        .semantics {
                            contentDescription = "Подпись истории. Двойное нажатие показывает полный текст"
                        },
                    onTextLayout = { result ->
                        if (result.hasVisualOverflow) overflow = true
                    }
                )
                // Bottom alignment in the row keeps this label level with the last visible line of
                // the weighted preview text.
                if (overflow) {
                    Text(
                        "Показать больше",
                        color = Color.White,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier
                            .padding(start = 6.dp)
                            .clickable { onExpanded(true) }
                    )
                }
            }
        }
    }
}
