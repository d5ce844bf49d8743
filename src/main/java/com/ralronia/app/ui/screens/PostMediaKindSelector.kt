/*
 * Maps a PostDto to its media_kind, or "text" when that is null.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private object PostMediaKindSelector : Function1<PostDto, String> {
    override fun invoke(it: PostDto): String {
        return it.media_kind ?: "text"
    }
}
