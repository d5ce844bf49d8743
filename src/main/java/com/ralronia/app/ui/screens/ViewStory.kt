/*
 * Forwards a story view to the API and returns its result unchanged.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.RalroNiaApi

suspend fun viewStory(api: RalroNiaApi, storyId: Long) = api.viewStory(storyId)
