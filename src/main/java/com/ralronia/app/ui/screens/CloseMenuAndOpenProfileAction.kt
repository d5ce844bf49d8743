/*
 * Hides the menu, then hands the stored username to the profile callback, so the flag is cleared
 * before navigation starts.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseMenuAndOpenProfileAction(
    private val onProfile: (String) -> Unit,
    private val username: String,
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        onProfile(username)
    }
}
