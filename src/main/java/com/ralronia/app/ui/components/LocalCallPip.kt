package com.ralronia.app.ui.components

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** Признак того, что дерево Compose показывается в PiP-окне звонка. По умолчанию false. */
val LocalCallPip = staticCompositionLocalOf { false }
