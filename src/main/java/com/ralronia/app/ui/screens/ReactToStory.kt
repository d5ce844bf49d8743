/*
 * Sends one emoji reaction for a story and returns the API call's result unchanged.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.StoryReactionRequest

suspend fun reactToStory(api: RalroNiaApi, storyId: Long, emoji: String) =
    api.reactStory(storyId, StoryReactionRequest(emoji))
