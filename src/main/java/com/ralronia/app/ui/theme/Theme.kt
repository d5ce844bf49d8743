package com.ralronia.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.AppAppearancePrefs

/** Link and community-name blue. */
val NetworkBlue = Color(0xFF4EA5FF)

/** Secondary text on the dark surfaces (the Lynx Night preset's onSurfaceVariant). */
val LynxTextMuted = Color(0xFFA9B0BF)

/**
 * The app's Material 3 theme: colours from the chosen AppThemePreset (light or dark scheme by
 * useDarkMode), text in the chosen LynxFonts family and weight, corners from appCorners. Reads
 * AppAppearancePrefs.current, so a change in the appearance settings recomposes the content.
 */
@Composable
fun RalroNiaTheme(content: @Composable () -> Unit) {
    val appearance = AppAppearancePrefs.current
    val preset = AppAppearancePrefs.preset(appearance.themeId)
    // The light and dark defaults differ in the roles that no preset sets (error, containers).
    val scheme = (if (appearance.useDarkMode) darkColorScheme() else lightColorScheme()).copy(
        primary = Color(preset.primary),
        secondary = Color(preset.secondary),
        background = Color(preset.background),
        surface = Color(preset.surface),
        surfaceVariant = Color(preset.surfaceAlt),
        surfaceContainer = Color(preset.surfaceAlt),
        onBackground = Color(preset.onBackground),
        onSurface = Color(preset.onBackground),
        onSurfaceVariant = Color(preset.onSurfaceVariant),
        outline = Color(preset.outline),
    )
    val family = LynxFonts.family(appearance.fontFamily)
    val weight = FontWeight(appearance.fontWeight)
    val base = Typography()
    fun TextStyle.lynx(body: Boolean) =
        copy(fontFamily = family, fontWeight = if (body) weight else fontWeight)
    val typography = Typography(
        displayLarge = base.displayLarge.lynx(false),
        displayMedium = base.displayMedium.lynx(false),
        displaySmall = base.displaySmall.lynx(false),
        headlineLarge = base.headlineLarge.lynx(false),
        headlineMedium = base.headlineMedium.lynx(false),
        headlineSmall = base.headlineSmall.lynx(false),
        titleLarge = base.titleLarge.lynx(false),
        titleMedium = base.titleMedium.lynx(false),
        titleSmall = base.titleSmall.lynx(false),
        bodyLarge = base.bodyLarge.lynx(true),
        bodyMedium = base.bodyMedium.lynx(true),
        bodySmall = base.bodySmall.lynx(true),
        labelLarge = base.labelLarge.lynx(false),
        labelMedium = base.labelMedium.lynx(false),
        labelSmall = base.labelSmall.lynx(false),
    )
    val corners = appearance.appCorners.dp
    val shapes = Shapes(
        small = RoundedCornerShape(corners / 2),
        medium = RoundedCornerShape(corners * 0.75f),
        large = RoundedCornerShape(corners),
        extraLarge = RoundedCornerShape(corners * 1.4f),
    )
    MaterialTheme(colorScheme = scheme, typography = typography, shapes = shapes, content = content)
}

/** The call screen's name for the same theme. */
@Composable
fun LocknetTheme(content: @Composable () -> Unit) = RalroNiaTheme(content)
