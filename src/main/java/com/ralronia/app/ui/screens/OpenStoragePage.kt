/*
 * Callback that sets the shared page state to the storage page.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenStoragePage(
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        page.value = "storage"
    }
}
