/*
 * Groups a list of StoryDto items under one username, title and avatar URL.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.StoryDto

data class StoryGroup(
    val username: String,
    val title: String,
    val avatarUrl: String,
    val items: List<StoryDto>
)
