/*
 * Renders a column of ten selectable bubble-radius cards followed by a message-spacing slider.
 * Nothing is stored here: each choice goes out through onChange as a copy of the given appearance
 * with one field replaced. The caller must pass the new appearance back in, or neither the card
 * border nor the slider position will change.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.ChatAppearance
import com.ralronia.app.ui.components.lynxPressClick

@Composable
internal fun LazyItemScope.ChatAppearanceStyleItem(
    appearance: ChatAppearance,
    onChange: (ChatAppearance) -> Unit
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Bubble styles: label to corner radius in dp
        listOf(
            "Lynx стандарт" to 18f,
            "Мягкие" to 27f,
            "Классические" to 16f,
            "Компактные" to 14f,
            "Скруглённые" to 30f,
            "Минимальные" to 12f,
            "Угловатые" to 10f,
            "Плавные" to 22f,
            "Pill" to 28f,
            "Liquid" to 24f
        ).forEach { (key, radius) ->
            val opt = appearance.copy(bubbleRadiusDp = radius)
            // Tapping a card sends opt, which differs from appearance only in bubbleRadiusDp.
            Surface(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(22.dp))
                    .lynxPressClick { onChange(opt) },
                shape = RoundedCornerShape(22.dp),
                color = MaterialTheme.colorScheme.surfaceContainerLow,
                border = if (appearance.bubbleRadiusDp == radius) {
                    // This is an exact float match, so a stored radius of 18 outlines only the
                    // first card. The ten radii are distinct, so at most one card is outlined, and
                    // none is outlined when the stored radius is not in the list.
                    BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
                } else {
                    null
                }
            ) {
                ChatAppearanceOptionLabel(
                    key,
                    opt
                )
            }
        }
        Text(
            text = "Расстояние между сообщениями"
        )
        // Each drag step reports a copy with the new spacing, and valueRange limits that spacing
        // to 2 to 12.
        Slider(
            value = appearance.messageSpacingDp,
            onValueChange = { onChange(appearance.copy(messageSpacingDp = it)) },
            valueRange = 2.0f..12.0f
        )
    }
}
