package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Internal Composable lambda singletons for the animation settings section.
 */
internal object `ComposableSingletons$AnimationSettingsSectionKt` {

    // "Done" button label
    internal val lambda_1: @Composable RowScope.() -> Unit = @Composable {
        // The RowScope receiver lets this label go straight into a Material3 button's content
        // slot, which is laid out as a Row.
        Text("Готово")
    }

    // Section title
    internal val lambda_2: @Composable () -> Unit = @Composable {
        Text("Стиль анимаций")
    }
}
