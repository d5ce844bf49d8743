/*
 * Holds four avatar-preview lambdas as vars on one object. Each has an empty body, so any slot
 * given one renders nothing.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable

// Shared composable lambdas of the avatar previews.
internal object `ComposableSingletons$AvatarPreviewKt` {
    internal var lambda_1: @Composable () -> Unit = {
    }

    internal var lambda_2: @Composable () -> Unit = {
    }

    internal var lambda_3: @Composable () -> Unit = {
    }

    internal var lambda_4: @Composable () -> Unit = {
    }
}
