/*
 * Builds a settings item where the user picks the app font family and font weight from an
 * AppAppearance. Font options come from LynxFonts.options as family/label pairs. Each option is
 * shown as a tappable card with its label drawn in that family, and a primary-colored border marks
 * the card equal to appearance.fontFamily. Weight choices are a fixed list of three numeric
 * weights, each shown through AppearanceChoice. Click handlers come from appearance itself through
 * fontFamilyClick and fontWeightClick, so this item keeps no state of its own.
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
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.AppAppearance
import com.ralronia.app.ui.components.lynxPressClick
import com.ralronia.app.ui.theme.LynxFonts

internal class ChatAppearanceFontItem(
    private val appearance: AppAppearance,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text("Шрифт", style = MaterialTheme.typography.titleMedium)
            // The card is clipped to the same 20dp shape as the Surface before lynxPressClick is
            // applied, so anything that modifier draws stays inside the rounded corners.
            LynxFonts.options.forEach { (family, label) ->
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .lynxPressClick(onClick = appearance.fontFamilyClick(family)),
                    shape = RoundedCornerShape(20.dp),
                    color = MaterialTheme.colorScheme.surfaceContainerLow,
                    border = if (appearance.fontFamily == family) {
                        BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
                    } else {
                        null
                    },
                ) {
                    // The label is set in the family it names and uses the style from
                    // appearance.contentStyle, so each card previews its own font.
                    Text(
                        label,
                        modifier = Modifier.padding(
                            horizontal = HighVelocityDesign.MenuPadding,
                            vertical = HighVelocityDesign.GroupSpacing,
                        ),
                        fontFamily = LynxFonts.family(family),
                        style = appearance.contentStyle(style = MaterialTheme.typography.bodyLarge),
                    )
                }
            }
            Text("Толщина", style = MaterialTheme.typography.titleMedium)
            // Weights are matched by exact Int equality. A stored weight other than 400, 500 or
            // 700 (say 600) marks no option.
            listOf(400 to "Regular", 500 to "Medium", 700 to "Bold").forEach { (weight, label) ->
                AppearanceChoice(
                    label,
                    selected = appearance.fontWeight == weight,
                    onClick = appearance.fontWeightClick(weight),
                )
            }
        }
    }
}
