/*
 * Builds a media response from the bound post and passes it to onOpenMedia, along with the post's
 * owned_by_me flag.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.PostDto

private class OpenMediaAction(
    val p: PostDto,
    val onOpenMedia: (MediaUploadResponse, Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val mid = p.media_id
        // A post without media_id makes this action do nothing.
        if (mid != null) {
            // A missing media_kind is sent as "image", and media_url is passed on unchanged.
            onOpenMedia(
                MediaUploadResponse(
                    id = mid,
                    kind = p.media_kind ?: "image",
                    url = p.media_url,
                ),
                p.owned_by_me
            )
        }
    }
}
