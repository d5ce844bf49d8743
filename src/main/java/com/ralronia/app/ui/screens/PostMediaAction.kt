/*
 * Builds a media descriptor from a post's media fields and passes it to a callback, along with the
 * post's ownership flag.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.PostDto

internal class PostMediaAction(
    private val post: PostDto,
    private val onOpenMedia: (MediaUploadResponse, Boolean) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        // A post without a media id skips the callback; a missing kind becomes "image".
        val mediaId = post.media_id ?: return
        onOpenMedia(
            MediaUploadResponse(
                id = mediaId,
                kind = post.media_kind ?: "image",
                url = post.media_url
            ),
            post.owned_by_me
        )
    }
}
