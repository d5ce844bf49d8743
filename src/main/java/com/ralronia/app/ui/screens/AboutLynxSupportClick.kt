/*
 * This click handler for the support row passes the helpdesk link, together with context, scope
 * and snackbar, to aboutLynxPageOpen.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class AboutLynxSupportClick(
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() = aboutLynxPageOpen(context, scope, snackbar, "https://t.me/example_helpdesk")
}
