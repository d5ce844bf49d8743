/*
 * Deletes a story through the API and reports the result only through callbacks. On a successful
 * response onDeleted gets the same id. An HTTP error or a thrown exception goes to onError as a
 * message.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.RalroNiaApi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.storyDelete(api: RalroNiaApi, id: Long, onDeleted: (Long) -> Unit, onError: (String) -> Unit) {
    try {
        val response = api.deleteStory(id)
        if (response.isSuccessful) {
            onDeleted(id)
        } else {
            onError("Не удалось удалить историю")
        }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        onError("Нет соединения с сервером")
    }
}
