/*
 * Builds the About screen's lazy list as five keyed items in a fixed order and passes its
 * constructor arguments on to the section classes. Because the class is a function of
 * LazyListScope, it can be used wherever list content is expected.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AboutLynxLazyContent(
    private val onUpdates: () -> Unit,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val supportOpen: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // These keys must stay distinct within the list, because Compose uses them to tie each
        // item's state to its section rather than to its position.
        lazyColumn.item(key = "identity") { LynxIdentityHeader() }
        lazyColumn.item(key = "lynx") {
            AboutLynxLynxSection(
                onUpdates = onUpdates,
                context = context,
                scope = scope,
                snackbar = snackbar,
            )(this)
        }
        lazyColumn.item(key = "support") {
            AboutLynxSupportSection(supportOpen = supportOpen)(this)
        }
        lazyColumn.item(key = "information") { InformationSection() }
        lazyColumn.item(key = "copyright") { CopyrightFooter() }
    }
}
