/*
 * Opens the group's profile and then dismisses, the reverse order of CloseAndOpenProfile; a blank
 * username skips both calls.
 */
package com.ralronia.app.ui.screens

private class OpenProfileAndDismiss(private val group: StoryGroup, private val onOpenProfile: (String) -> Unit, private val onDismiss: () -> Unit) : () -> Unit {
  override fun invoke() {
            if (group.username.isNotBlank()) {
              onOpenProfile(group.username)
              onDismiss()
            }
          }
}
