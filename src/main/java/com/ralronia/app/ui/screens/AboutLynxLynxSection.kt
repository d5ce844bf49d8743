/*
 * Renders the LYNX block of the About list as a section title followed by a settings group. The
 * group's rows come from AboutLynxRowsContent, which gets this section's callbacks unchanged.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope

internal class AboutLynxLynxSection(
    private val onUpdates: () -> Unit,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SettingsSectionTitle("LYNX")

        SettingsGroup {
            // A new AboutLynxRowsContent is built on every recomposition, but it holds only its
            // arguments and no state of its own.
            AboutLynxRowsContent(
                onUpdates = onUpdates,
                context = context,
                scope = scope,
                snackbar = snackbar,
            )()
        }
    }
}
