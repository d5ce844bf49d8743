/*
 * Blurs the modified element's own rendered layer with a platform RenderEffect, which requires API
 * 31. Below that, or when LynxMotion.glass is off, the modifier is returned unchanged.
 */
package com.ralronia.app.ui.components

import android.graphics.Shader
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asComposeRenderEffect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * Размытие слоя на 5dp — на API 31+ при включённом [LynxMotion.glass];
 * иначе модификатор возвращается без изменений.
 */
@Composable
fun Modifier.lynxBackdropBlur(): Modifier {
    if (Build.VERSION.SDK_INT < 31 || !LynxMotion.glass) return this
    val density = LocalDensity.current
    val px = with(density) { 5.dp.toPx() }
    // The effect is remembered per pixel radius, so it is rebuilt only when density changes. For
    // example, 5dp at density 3 is 15px.
    val effect = remember(px) {
        // CLAMP repeats the edge pixels beyond the layer bounds.
        android.graphics.RenderEffect
            .createBlurEffect(px, px, Shader.TileMode.CLAMP)
            .asComposeRenderEffect()
    }
    return graphicsLayer { renderEffect = effect }
}
