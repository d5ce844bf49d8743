/*
 * Flips a user's hidden-stories setting on the server, then stores the state the server returns in
 * local prefs.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.StoryUiPrefs

suspend fun toggleStoryHidden(
    api: RalroNiaApi,
    name: String,
    prefs: StoryUiPrefs,
    onError: (String) -> Unit,
) {
    try {
        val resp = api.toggleStoryHidden(name)
        if (resp.isSuccessful) {
            // A missing body or hidden field stores false, so the local flag reads as not hidden.
            prefs.setHidden(name, resp.body()?.hidden == true)
        } else {
            onError("Не удалось скрыть истории")
        }
    } catch (_: Exception) {
        onError("Нет соединения с сервером")
    }
}
