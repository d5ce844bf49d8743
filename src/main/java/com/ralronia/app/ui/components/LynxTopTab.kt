/*
 * Draws one clickable, pill-shaped top tab whose look is chosen at composition from the
 * topTabStyle appearance setting and the selected flag. The tab has no state of its own, and the
 * caller's onClick is what changes the selection.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.AppAppearancePrefs

/**
 * A pill-shaped top tab. The selected tab is drawn in the style chosen in the appearance settings
 * (topTabStyle): "outline", "filled", "glass" or "compact".
 */
@Composable
fun LynxTopTab(title: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val style = AppAppearancePrefs.current.topTabStyle
    val primary = MaterialTheme.colorScheme.primary
    val shape = RoundedCornerShape(50)
    // Only a selected tab gets a fill. "filled" and "compact" use primary at 18%, and "glass" uses
    // onSurface at 10%. "outline" and any unknown style value stay transparent.
    val fill = when {
        !selected -> Color.Transparent
        style == "filled" || style == "compact" -> primary.copy(alpha = 0.18f)
        style == "glass" -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.10f)
        else -> Color.Transparent
    }
    // The compact style narrows every tab, selected or not, to 5 dp of vertical padding instead of
    // 9 dp.
    val vertical = if (style == "compact") 5.dp else 9.dp
    // The clip comes before clickable, so the ripple stays inside the pill. The padding comes
    // after it, so the whole padded area takes taps.
    Box(
        modifier
            .clip(shape)
            .background(fill, shape)
            .then(if (selected && style == "outline") Modifier.border(1.dp, primary, shape) else Modifier)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = vertical),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            title,
            color = if (selected) primary else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
