/*
 * Zero-argument callback that creates a fresh PostMediaAction for the post on each call and runs
 * it at once.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.PostDto

private class OpenPostMediaAction(
    private val post: PostDto,
    private val onOpenMedia: (MediaUploadResponse, Boolean) -> Unit
) : () -> Unit {
    override fun invoke()  = PostMediaAction(post, onOpenMedia)()
}
