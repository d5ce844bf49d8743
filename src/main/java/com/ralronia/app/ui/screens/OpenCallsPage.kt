/*
 * Callable that opens the calls settings page by writing to the shared page state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenCallsPage(
    private val pageState: MutableState<SettingsPage>
) : () -> Unit {
    override operator fun invoke() {
        pageState.value = SettingsPage.CALLS
    }
}
