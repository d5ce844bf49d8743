/*
 * Opens the media attached to a post. A post without a media id is ignored, and otherwise discover
 * closes before the media opens.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.PostDto

internal class OpenPostMedia(
  private val onOpenMedia: (MediaUploadResponse, Boolean) -> Unit,
  private val discoverOpen: MutableState<Boolean>,
) : (PostDto) -> Unit {
  override fun invoke(post: PostDto) {
    val media = post.media_id
    if (media != null) {
      discoverOpen.value = false
      // A missing media kind defaults to image, and the post's ownership flag is passed along
      // unchanged.
      onOpenMedia(MediaUploadResponse(media, post.media_kind ?: "image", url = post.media_url), post.owned_by_me)
    }
  }
}
