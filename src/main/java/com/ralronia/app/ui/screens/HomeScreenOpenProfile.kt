/*
 * Passes each received string unchanged to the onOpenProfile callback.
 */
package com.ralronia.app.ui.screens

@Suppress("unused")
private class HomeScreenOpenProfile(
    private val onOpenProfile: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(it: String) {
        onOpenProfile(it)
    }
}
