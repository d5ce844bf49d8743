/*
 * Files a report on a story with a fixed reason text. A non-2xx response or any exception is
 * reported through onError.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.StoryReportRequest

suspend fun reportStory(
    api: RalroNiaApi,
    storyId: Long,
    onError: (String) -> Unit,
) {
    try {
        val resp = api.reportStory(storyId, StoryReportRequest("Нарушение правил"))
        if (!resp.isSuccessful) onError("Не удалось отправить жалобу")
    } catch (_: Exception) {
        onError("Нет соединения с сервером")
    }
}
