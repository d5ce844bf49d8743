/*
 * This click handler for the website row passes the site link, together with context, scope and
 * snackbar, to aboutLynxPageOpen.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class AboutLynxWebsiteClick(
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() = aboutLynxPageOpen(context, scope, snackbar, "https://project.example")
}
