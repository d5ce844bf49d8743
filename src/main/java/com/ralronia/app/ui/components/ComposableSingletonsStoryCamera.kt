/*
 * Exposes three internal composable lambdas as fields, so each caller reuses the same instance
 * instead of building its own.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralronia.app.ui.icons.LynxIcons

/** Shared composable lambdas of the story camera. */
internal object `ComposableSingletons$StoryCameraKt` {
    /**
     * The white tint ignores the theme colour scheme.
     */
    internal val lambda_1: @Composable () -> Unit = { Icon(LynxIcons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад", tint = Color.White) }

    internal val lambda_2: @Composable () -> Unit = { Icon(LynxIcons.Default.GridView, contentDescription = "Сетка", tint = Color.White) }

    /**
     * This lambda has a RowScope receiver, so it only fits row-scoped content slots.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = { Text("Разрешить камеру") }
}
