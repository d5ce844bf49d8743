/*
 * Asks the API to archive one story by id and returns the unchecked response.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.StoryDto
import retrofit2.Response

internal suspend fun storyArchive(api: RalroNiaApi, id: Long): Response<StoryDto> =
    api.archiveStory(id)
