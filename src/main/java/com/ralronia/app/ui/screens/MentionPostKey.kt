/*
 * Maps a post to the string "mention" plus its id, e.g. mention42.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private object MentionPostKey : (PostDto) -> Any {
    override fun invoke(it: PostDto): Any = "mention${it.id}"
}
