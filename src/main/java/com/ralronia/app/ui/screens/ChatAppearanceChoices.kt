/*
 * Builds a wallpaper picker as a fixed row of twelve AppearanceChoice calls, each given a
 * localized Russian/English label, a selected flag and a click action. A choice is selected when
 * its string key equals appearance.wallpaperStyle, and the click reports the new appearance back
 * through onChange.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import com.ralronia.app.data.ChatAppearance
import com.ralronia.app.data.LynxLocale

@Composable
internal fun ChatAppearanceChoices(
    appearance: ChatAppearance,
    onChange: (ChatAppearance) -> Unit,
) {
    AppearanceChoice(LynxLocale.tr("Lynx Pattern", "Lynx Pattern"), appearance.wallpaperStyle == "telegram", TelegramThemeAction(onChange, appearance))
    // The key differs from the label here: Aurora maps to "soft", while "aurora" belongs to
    // Northern lights below.
    AppearanceChoice(LynxLocale.tr("Аврора", "Aurora"), appearance.wallpaperStyle == "soft", SoftThemeAction(onChange, appearance))
    AppearanceChoice(LynxLocale.tr("Ночная глубина", "Deep night"), appearance.wallpaperStyle == "midnight", MidnightThemeAction(onChange, appearance))
    AppearanceChoice(LynxLocale.tr("Графит", "Graphite"), appearance.wallpaperStyle == "plain", PlainThemeAction(onChange, appearance))
    AppearanceChoice(LynxLocale.tr("Северное сияние", "Northern lights"), appearance.wallpaperStyle == "aurora", {
        // copy changes only wallpaperStyle and keeps every other appearance field, so onChange
        // receives the whole updated value.
        onChange(appearance.copy(wallpaperStyle = "aurora"))
    })
    AppearanceChoice(LynxLocale.tr("Тёплый туман", "Warm haze"), appearance.wallpaperStyle == "sand", {
        onChange(appearance.copy(wallpaperStyle = "sand"))
    })
    AppearanceChoice(LynxLocale.tr("Сакура", "Sakura"), appearance.wallpaperStyle == "sakura", {
        onChange(appearance.copy(wallpaperStyle = "sakura"))
    })
    AppearanceChoice(LynxLocale.tr("Ночное небо", "Night sky"), appearance.wallpaperStyle == "night_sky", {
        onChange(appearance.copy(wallpaperStyle = "night_sky"))
    })
    AppearanceChoice(LynxLocale.tr("Закат", "Sunset"), appearance.wallpaperStyle == "sunset", {
        onChange(appearance.copy(wallpaperStyle = "sunset"))
    })
    AppearanceChoice(LynxLocale.tr("AMOLED точки", "AMOLED dots"), appearance.wallpaperStyle == "amoled_dots", AmoledDotsThemeAction(onChange, appearance))
    AppearanceChoice(LynxLocale.tr("Чертёж", "Blueprint"), appearance.wallpaperStyle == "blueprint", BlueprintThemeAction(onChange, appearance))
    // All twelve keys are distinct, so at most one choice is marked selected, and an unknown style
    // marks none.
    AppearanceChoice(LynxLocale.tr("Фиолетовая сетка", "Violet mesh"), appearance.wallpaperStyle == "violet_mesh", VioletMeshThemeAction(onChange, appearance))
}
