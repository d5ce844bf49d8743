/*
 * Holds standalone composable lambdas for the notification settings screen: a back-arrow icon with
 * no content description, a muted hint explaining per-category muting and sounds, and the status
 * text used as AnimatedContent content. Each lambda is a top-level value, so it is created once
 * rather than on every recomposition. They read only their argument and LynxLocale, with no state
 * of their own.
 */
package com.ralronia.app.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.ui.icons.LynxIcons

internal val notificationSettingsLambda2 =
    @Composable { Icon(LynxIcons.AutoMirrored.Filled.arrowBack, null) }
/**
 * Written as a LazyItemScope extension so it can be passed directly as a list item's content.
 */
internal val notificationSettingsLambda3: @Composable LazyItemScope.() -> Unit = @Composable {
    // The hint is small, muted text inset 6dp horizontally and 4dp vertically.
    Text(
        LynxLocale.tr(
            "Для каждой категории можно отдельно отключить уведомления и выбрать системную мелодию.",
            "Each category can be muted independently and use its own system sound.",
        ),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp),
    )
}

// Content of the AnimatedContent that shows the current on/off state.
internal val notificationSettingsLambda4: @Composable AnimatedContentScope.(Boolean) -> Unit =
    @Composable { enabled ->
        Text(
            if (enabled) {
                LynxLocale.tr("Уведомления включены", "Notifications on")
            } else {
                LynxLocale.tr("Уведомления выключены", "Notifications off")
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
