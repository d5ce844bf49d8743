package com.ralronia.app.data

/**
 * Всё, что относится к внешнему виду: тема, токены интерфейса, типографика и подача контента.
 */
data class AppAppearance(
    val themeId: String = "lynx_night",
    val useDarkMode: Boolean = true,

    // ── Design system tokens ──────────────────────────────────────────────────
    val appCorners: Float = 20f,
    val compactLists: Boolean = false,
    val fontFamily: String = "system",
    /** Вес основного текста интерфейса, по умолчанию 400. */
    val fontWeight: Int = 400,
    /** Прозрачность поверхностей glass, по умолчанию 1. */
    val glassOpacity: Float = 1f,
    val glassBorder: Boolean = true,
    val glassHighlights: Boolean = true,
    val glassEnabled: Boolean = true,
    val glassIntensity: Float = 0.75f,
    /** Активная заливка верхней навигации, по умолчанию "outline". */
    val topTabStyle: String = "outline",

    // ── Camera ───────────────────────────────────────────────────────────────
    val cameraBackend: String = "camerax",
    val extendedCameraFps: Boolean = false,
    val cameraStabilization: Boolean = false,
    val roundCamera: String = "front",
    val rememberRoundCamera: Boolean = false,
    val lastRoundFront: Boolean = true,
    val staticRoundZoom: Boolean = false,

    // ── Player ───────────────────────────────────────────────────────────────
    val seekSeconds: Int = 10,
    val preferOriginalVideo: Boolean = false,
    val volumeUnmute: Boolean = true,

    // ── Pause ────────────────────────────────────────────────────────────────
    val pauseVideo: Boolean = true,
    val pauseVoice: Boolean = false,
    val pauseRound: Boolean = false,
)
