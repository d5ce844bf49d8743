/*
 * Maps a post to the string "up" plus its id, e.g. up42.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private object UpPostKey : (PostDto) -> Any {
    override fun invoke(it: PostDto): Any = "up${it.id}"
}
