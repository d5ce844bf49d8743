/*
 * Calls the dismiss callback first, then opens the profile for the given user id.
 */
package com.ralronia.app.ui.screens

internal class OpenProfileAndDismiss(
    private val onDismiss: () -> Unit,
    private val onOpenProfile: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(userId: String) {
        onDismiss()
        onOpenProfile(userId)
    }
}
