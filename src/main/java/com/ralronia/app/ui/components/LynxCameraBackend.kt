package com.ralronia.app.ui.components

/** Способ съёмки камеры. */
enum class LynxCameraBackend { CAMERAX }
