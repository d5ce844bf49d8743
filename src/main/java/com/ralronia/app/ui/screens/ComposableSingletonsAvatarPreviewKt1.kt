package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable

/**
 * Internal Composable lambda singleton for the avatar preview screen.
 */

// Empty content slot
@Suppress("unused", "UNUSED_PARAMETER")
internal val lambda_1: @Composable () -> Unit = @Composable {}
