/*
 * Profile-open callback that runs the dismiss callback first, then opens the given profile.
 */
package com.ralronia.app.ui.screens

private class CloseAndOpenProfile(private val onDismiss: () -> Unit, private val onOpenProfile: (String) -> Unit) : (String) -> Unit {
  override fun invoke(it: String) {
            onDismiss()
            onOpenProfile(it)
        }
}
