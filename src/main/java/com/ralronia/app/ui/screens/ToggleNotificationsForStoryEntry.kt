/*
 * Turns a name-and-flag callback into a call of the one-argument toggle with the name alone.
 */
package com.ralronia.app.ui.screens

internal class ToggleNotificationsForStoryEntry(
    private val onToggleStoryNotifications: (String) -> Unit,
) : (String, Boolean) -> Unit {
    override fun invoke(name: String, enable: Boolean) = onToggleStoryNotifications(name)
}
