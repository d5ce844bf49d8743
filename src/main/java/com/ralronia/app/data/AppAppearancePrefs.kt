/*
 * Keeps the app's appearance, camera and playback settings as one observable Compose state, loaded
 * from SharedPreferences and written back on every change. init must run first: it stores the
 * application context, reads each key with its default, keeps a few values inside fixed ranges and
 * publishes the result. Before init, current is a default AppAppearance, and update changes only
 * memory because the preferences lookup is skipped on a null context. update normalizes corners
 * and seek seconds, replaces the state and then saves every field. selectTheme and preset turn a
 * theme id into a preset and fall back to the first entry for unknown ids.
 */
package com.ralronia.app.data

import android.content.Context
import androidx.compose.runtime.mutableStateOf

/**
 * A singleton, so one appearance state is shared by the whole process.
 */
object AppAppearancePrefs {
    /**
     * Only a few keys have constants; the other keys are string literals written twice, once in
     * init and once in update, and the two copies must match or values are lost on reload.
     */
    private const val PREFS = "lynx_app_appearance"
    private const val KEY_THEME = "theme"
    private const val KEY_DARK = "dark"
    private const val KEY_CORNERS = "corners"
    private const val KEY_COMPACT = "compact_lists"

    /**
     * Holds the application context rather than the caller's, so no activity is kept alive. It
     * stays null until init.
     */
    private var appContext: Context? = null

    /**
     * Compose state, so composables that read current recompose each time setCurrent replaces the
     * value.
     */
    private val currentState = mutableStateOf(AppAppearance())
    val current: AppAppearance
        get() = currentState.value

    /**
     * Order matters here: the first entry, lynx_night, is the fallback for any unknown id in init
     * and preset. The boolean argument is the dark flag that init and selectTheme read.
     */
    val presets = listOf(
        AppThemePreset("lynx_night", "Lynx Night", "Lynx Night", "Фирменный тёмный стиль Lynx", "Lynx signature dark style", true,
            0xFF8F7CFF, 0xFF55C9FF, 0xFF080A0F, 0xFF0E1118, 0xFF171B24, 0xFFF5F6FB, 0xFFA9B0BF, 0xFF343B49),
        AppThemePreset("amoled", "AMOLED", "AMOLED", "Абсолютно чёрный фон без серой подложки", "Pure black background without gray panels", true,
            0xFF5AA9FF, 0xFF7B9CFF, 0xFF000000, 0xFF000000, 0xFF0A0A0A, 0xFFFFFFFF, 0xFFB4B7BF, 0xFF242424),
        AppThemePreset("ocean", "Ocean", "Ocean", "Чистый сине-графитовый интерфейс", "Clean blue graphite interface", true,
            0xFF4EA5FF, 0xFF58D6C7, 0xFF081019, 0xFF0E1822, 0xFF172532, 0xFFF4F8FC, 0xFFA5B4C3, 0xFF304254),
        AppThemePreset("aurora", "Aurora", "Aurora", "Фиолетовый с холодным бирюзовым", "Purple with cool teal", true,
            0xFFA16FFF, 0xFF42D9CF, 0xFF0B0912, 0xFF14101D, 0xFF21192D, 0xFFF8F5FF, 0xFFB8ABC9, 0xFF413450),
        AppThemePreset("graphite", "Graphite", "Graphite", "Минималистичный монохром", "Minimal monochrome", true,
            0xFFD0D4DC, 0xFF9198A5, 0xFF0B0C0E, 0xFF121418, 0xFF1A1D22, 0xFFF3F4F6, 0xFFA9ADB5, 0xFF373B43),
        AppThemePreset("forest", "Forest", "Forest", "Тёмный зелёный с мягким акцентом", "Dark green with soft accent", true,
            0xFF55D68C, 0xFF6DD4C8, 0xFF07100B, 0xFF0C1711, 0xFF14241B, 0xFFF3F9F5, 0xFFA8BCAD, 0xFF304638),
        AppThemePreset("rose", "Rose", "Rose", "Тёмный графит с розовым акцентом", "Dark graphite with rose accent", true,
            0xFFFF7AA8, 0xFFC890FF, 0xFF10090D, 0xFF181015, 0xFF261820, 0xFFFFF5F9, 0xFFC2A9B2, 0xFF4A3440),
        AppThemePreset("snow", "Snow", "Snow", "Светлая тема для дневного режима", "Light daytime theme", false,
            0xFF4D73E6, 0xFF3AAFA2, 0xFFF5F7FB, 0xFFFFFFFF, 0xFFEFF2F8, 0xFF161A22, 0xFF697184, 0xFFD3D9E4),
        AppThemePreset("sand", "Sand", "Sand", "Тёплая светлая тема", "Warm light theme", false,
            0xFF9A6B42, 0xFFC18A5D, 0xFFF9F4EC, 0xFFFFFCF7, 0xFFF1E7DA, 0xFF241B14, 0xFF786A5E, 0xFFDED1C2),
        AppThemePreset("sakura_mist", "Sakura Mist", "Sakura Mist", "Мягкий ночной розово-сиреневый", "Soft night pink and lilac", true,
            0xFFFF88B7, 0xFFB891FF, 0xFF110A12, 0xFF1A111A, 0xFF2A1A29, 0xFFFFF5FA, 0xFFCAB4C2, 0xFF503B4B),
        AppThemePreset("night_sky", "Night Sky", "Night Sky", "Глубокий синий с холодным свечением", "Deep blue with cool glow", true,
            0xFF6FA8FF, 0xFF8DC7FF, 0xFF050A15, 0xFF0A1220, 0xFF121F33, 0xFFF2F7FF, 0xFFA7B7CC, 0xFF2D4260),
        AppThemePreset("sunset", "Sunset", "Sunset", "Тёплый закат с коралловым акцентом", "Warm sunset with coral accent", true,
            0xFFFF8A70, 0xFFFFC46B, 0xFF150B0B, 0xFF201312, 0xFF31201B, 0xFFFFF5F1, 0xFFC7AEA5, 0xFF574038)
    )

    fun init(context: Context) {
        appContext = context.applicationContext
        val prefs = appContext!!.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing key or a stored null both give lynx_night.
        val themeId = prefs.getString(KEY_THEME, "lynx_night") ?: "lynx_night"
        // The preset only supplies the default for useDarkMode; themeId keeps the stored string
        // even when no preset matches it.
        val preset = presets.find { it.id == themeId } ?: presets.first()
        // Values read here are kept in range, for example corners 35 become 30, font weight 600
        // becomes 400 and glass opacity 0.3 becomes 0.55.
        setCurrent(AppAppearance(
            themeId = themeId,
            useDarkMode = prefs.getBoolean(KEY_DARK, preset.dark),
            appCorners = prefs.getFloat(KEY_CORNERS, 20f).coerceIn(10f, 30f),
            compactLists = prefs.getBoolean(KEY_COMPACT, false),
            fontFamily = prefs.getString("font_family", "system") ?: "system",
            fontWeight = prefs.getInt("font_weight", 400).takeIf { it in listOf(400, 500, 700) } ?: 400,
            glassOpacity = prefs.getFloat("glass_opacity", 1f).coerceIn(0.55f, 1f),
            glassBorder = prefs.getBoolean("glass_border", true),
            glassHighlights = prefs.getBoolean("glass_highlights", true),
            glassEnabled = prefs.getBoolean("glass_enabled", true),
            // Внешний вид
            topTabStyle = prefs.getString("topTabStyle", "outline") ?: "outline",
            // Камера
            cameraBackend = prefs.getString("cameraBackend", "camerax") ?: "camerax",
            extendedCameraFps = prefs.getBoolean("extendedCameraFps", false),
            cameraStabilization = prefs.getBoolean("cameraStabilization", false),
            // Круглое видео
            roundCamera = prefs.getString("roundCamera", "front") ?: "front",
            rememberRoundCamera = prefs.getBoolean("rememberRoundCamera", false),
            lastRoundFront = prefs.getBoolean("lastRoundFront", true),
            staticRoundZoom = prefs.getBoolean("staticRoundZoom", false),
            // Воспроизведение
            seekSeconds = prefs.getInt("seekSeconds", 10),
            preferOriginalVideo = prefs.getBoolean("preferOriginalVideo", false),
            volumeUnmute = prefs.getBoolean("volumeUnmute", true),
            pauseVideo = prefs.getBoolean("pauseVideo", true),
            pauseVoice = prefs.getBoolean("pauseVoice", false),
            pauseRound = prefs.getBoolean("pauseRound", false),
            glassIntensity = prefs.getFloat("glass_intensity", 0.75f).coerceIn(0.25f, 1f)
        ))
    }

    /**
     * The only place that writes the state, used by both init and update.
     */
    private fun setCurrent(value: AppAppearance) {
        currentState.value = value
    }

    /**
     * The value is normalized before it is stored. For example, seekSeconds 20 is not in 5, 10, 15
     * or 30, so it becomes 10, and appCorners 8 become 10.
     */
    fun update(value: AppAppearance) {
        setCurrent(value.copy(
            appCorners = value.appCorners.coerceIn(10f, 30f),
            seekSeconds = value.seekSeconds.takeIf { it in listOf(5, 10, 15, 30) } ?: 10
        ))
        // Reads from current rather than value, so the normalized copy is what gets saved. Each
        // call is chained with ?., so nothing is written before init, and apply saves in the
        // background without returning an error.
        appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()
            ?.putString(KEY_THEME, current.themeId)
            ?.putBoolean(KEY_DARK, current.useDarkMode)
            ?.putFloat(KEY_CORNERS, current.appCorners)
            ?.putBoolean(KEY_COMPACT, current.compactLists)
            ?.putString("font_family", current.fontFamily)
            ?.putInt("font_weight", current.fontWeight)
            ?.putFloat("glass_opacity", current.glassOpacity)
            ?.putBoolean("glass_border", current.glassBorder)
            ?.putBoolean("glass_highlights", current.glassHighlights)
            ?.putBoolean("glass_enabled", current.glassEnabled)
            // Внешний вид
            ?.putString("topTabStyle", current.topTabStyle)
            // Камера
            ?.putString("cameraBackend", current.cameraBackend)
            ?.putBoolean("extendedCameraFps", current.extendedCameraFps)
            ?.putBoolean("cameraStabilization", current.cameraStabilization)
            // Круглое видео
            ?.putString("roundCamera", current.roundCamera)
            ?.putBoolean("rememberRoundCamera", current.rememberRoundCamera)
            ?.putBoolean("lastRoundFront", current.lastRoundFront)
            ?.putBoolean("staticRoundZoom", current.staticRoundZoom)
            // Воспроизведение
            ?.putInt("seekSeconds", current.seekSeconds)
            ?.putBoolean("preferOriginalVideo", current.preferOriginalVideo)
            ?.putBoolean("volumeUnmute", current.volumeUnmute)
            ?.putBoolean("pauseVideo", current.pauseVideo)
            ?.putBoolean("pauseVoice", current.pauseVoice)
            ?.putBoolean("pauseRound", current.pauseRound)
            ?.putFloat("glass_intensity", current.glassIntensity.coerceIn(0.25f, 1f))
            ?.apply()
    }

    /**
     * Also resets useDarkMode to the preset's flag and drops the user's earlier dark-mode choice.
     * An unknown id stores the first preset's id.
     */
    fun selectTheme(id: String) {
        val preset = preset(id)
        update(current.copy(themeId = preset.id, useDarkMode = preset.dark))
    }

    /**
     * Never returns null: an id that matches nothing gives presets.first().
     */
    fun preset(id: String): AppThemePreset = presets.find { it.id == id } ?: presets.first()
}
