/*
 * Composable wrapper whose invocation only runs the wrapped content lambda, adding no layout or
 * styling.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable

internal class CompactCallButtonContent(
    private val content: @Composable () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        content()
    }
}
