/*
 * Renders three story visibility choices as full-width rows, each with an icon, a title, a
 * description and a radio button. It keeps no state of its own. The caller passes in the selected
 * key and a callback, so a new selection shows only after the caller passes back a new visibility.
 * A row click and a radio click both report the same option key through onVisibilityChange.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.LynxLocale
import com.ralronia.app.ui.icons.LynxIcons

internal class VisibilityOptionsContent(
    private val onVisibilityChange: (String) -> Unit,
    private val visibility: String
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Each Triple holds the stored key, then the title, then the description. Titles and
            // descriptions pass Russian and English text to LynxLocale.tr.
            val options = listOf(
                Triple(
                    "everyone",
                    LynxLocale.tr("Все", "Everyone"),
                    LynxLocale.tr("Любой пользователь Lynx", "Any Lynx user")
                ),
                Triple(
                    "followers",
                    LynxLocale.tr("Подписчики", "Followers"),
                    LynxLocale.tr("Люди, подписанные на тебя", "People who follow you")
                ),
                Triple(
                    "private",
                    LynxLocale.tr("Только я", "Only me"),
                    LynxLocale.tr("История доступна только тебе", "Only you can view this story")
                ),
            )
            // The key picks the icon. Any key other than followers or private, including everyone,
            // gets the visibility icon.
            options.forEach { (value, label, desc) ->
                val icon = when (value) {
                    "followers" -> LynxIcons.Default.groups
                    "private" -> LynxIcons.Default.lock
                    else -> LynxIcons.Default.visibility
                }
                // Clip comes before clickable, so the ripple stays inside the 20dp rounded
                // corners. The remembered VisibilitySelectCallback is rebuilt only when the
                // callback or the key changes, so recomposition reuses the same onClick.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .clickable(onClick = remember(onVisibilityChange, value) {
                            VisibilitySelectCallback(onVisibilityChange, value)
                        })
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // A key that matches visibility tints its icon primary: with visibility
                    // "private", only the lock row is highlighted. If the value matches no key, no
                    // row is highlighted and no radio is selected.
                    Icon(
                        icon,
                        null,
                        modifier = Modifier.size(22.dp),
                        tint = if (visibility == value) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // weight(1f) gives the text column the space left between the icon and the
                    // radio button.
                    Column(modifier = Modifier
                        .weight(1f)
                        .padding(start = 12.dp)) {
                        Text(label, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Medium)
                        Text(desc, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                    // Selection uses the same comparison as the icon tint. Its separately
                    // remembered callback sends the same key as a row click.
                    RadioButton(
                        selected = visibility == value,
                        onClick = remember(onVisibilityChange, value) {
                            VisibilityRadioCallback(onVisibilityChange, value)
                        }
                    )
                }
            }
        }
    }
}
