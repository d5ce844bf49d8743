/*
 * Wraps text, audience, album and hours into one request body for the story id. It returns the raw
 * response, so the caller must check success.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.StoryDto
import com.ralronia.app.data.StoryUpdateRequest
import retrofit2.Response

internal suspend fun storyUpdate(api: RalroNiaApi, id: Long, text: String, audience: String, album: String, hours: Int): Response<StoryDto> =
    api.updateStory(id, StoryUpdateRequest(text, audience, album, hours))
