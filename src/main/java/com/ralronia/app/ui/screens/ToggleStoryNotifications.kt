/*
 * Asks the server to toggle notifications for one name, stores the result in local prefs and
 * republishes the full set as state. Failures go to onError instead of being thrown.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.StoryUiPrefs

internal suspend fun toggleStoryNotifications(
    api: RalroNiaApi,
    name: String,
    prefs: StoryUiPrefs,
    enabled: Boolean,
    onError: (String) -> Unit,
    notifications: MutableState<Set<String>>,
) {
    try {
        val response = api.toggleStoryNotifications(name)
        if (response.isSuccessful) {
            // Prefer the server's state; fall back to the requested one
            prefs.setNotifications(name, response.body()?.enabled ?: enabled)
            // Reading back from prefs keeps the state equal to what was just stored.
            notifications.value = prefs.notifications()
        } else {
            onError("Не удалось изменить уведомления")
        }
    } catch (_: Exception) {
        onError("Нет соединения с сервером")
    }
}
