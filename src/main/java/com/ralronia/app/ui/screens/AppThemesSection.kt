/*
 * Shows a heading and a localized description, then a horizontal row of cards, one for each entry
 * in AppAppearancePrefs.presets. Each card is drawn in its preset's own colors rather than the
 * current MaterialTheme colors, so it works as a preview of that theme. Tapping a card passes its
 * id to AppAppearancePrefs.selectTheme. The highlight is not set by the click; it comes from
 * comparing each id with themeId of the AppAppearance in context. Every string goes through
 * LynxLocale.tr with a Russian and an English variant.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.AppAppearance
import com.ralronia.app.data.AppAppearancePrefs
import com.ralronia.app.data.LynxLocale

/** App theme presets section of the chat appearance page. */
context(appearance: AppAppearance)
/**
 * This can only be called from a lazy list item scope with an AppAppearance available as a context
 * parameter, and it emits the heading column and the row one after the other within that item.
 */
@Composable
internal fun LazyItemScope.AppThemesSection() {
    Column(Modifier.padding(horizontal = 16.dp)) {
        Text(
            LynxLocale.tr("Темы приложения", "App themes"),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )
        Text(
            LynxLocale.tr(
                "Тема меняет весь Lynx: ленту, чаты, профиль, настройки и системные экраны.",
                "The theme changes all of Lynx: feed, chats, profile, settings and system screens.",
            ),
            modifier = Modifier.padding(top = 4.dp, bottom = 10.dp),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Cards are built by index over the presets list, so each position reads its preset from
        // that same list.
        items(AppAppearancePrefs.presets.size) { i ->
            val preset = AppAppearancePrefs.presets[i]
            // If themeId matches no preset id, no card is highlighted. If two presets shared an
            // id, both would be highlighted.
            val selected = preset.id == appearance.themeId
            Surface(
                Modifier
                    .size(142.dp, 112.dp)
                    .clickable {
                        // The click only reports the id. The thicker primary-colored border moves
                        // once the AppAppearance in context carries the new themeId.
                        AppAppearancePrefs.selectTheme(preset.id)
                    },
                shape = RoundedCornerShape(22.dp),
                color = Color(preset.surface),
                border = BorderStroke(
                    if (selected) 2.dp else 1.dp,
                    Color(if (selected) preset.primary else preset.outline),
                ),
            ) {
                // The children are drawn in order: the colored band, the title, the description
                // and the badge, so later children paint over earlier ones.
                Box(Modifier.fillMaxSize()) {
                    // This 34dp primary-colored strip along the top sits behind the title.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(34.dp)
                            .background(Color(preset.primary)),
                    )
                    // The title is always white and placed over the primary band, clipped to one
                    // line.
                    Text(
                        LynxLocale.tr(preset.titleRu, preset.titleEn),
                        modifier = Modifier.align(Alignment.TopStart)
                            .padding(12.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                    Text(
                        LynxLocale.tr(preset.descriptionRu, preset.descriptionEn),
                        modifier = Modifier.align(Alignment.Center).padding(12.dp),
                        color = Color(preset.onBackground),
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 3,
                    )
                    // A 24dp circle in the preset's secondary color is a sample of the accent
                    // color.
                    Box(
                        Modifier.align(Alignment.BottomEnd).padding(10.dp)
                            .size(24.dp).clip(CircleShape)
                            .background(Color(preset.secondary)),
                        contentAlignment = Alignment.Center,
                    ) { Text("Aa", style = MaterialTheme.typography.labelSmall, color = Color.White) }
                }
            }
        }
    }
}
