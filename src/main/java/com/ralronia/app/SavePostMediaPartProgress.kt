/*
 * Maps one media item's upload fraction onto progress for the whole post.
 */
package com.ralronia.app

import com.ralronia.app.data.MediaAttachmentDto

internal class SavePostMediaPartProgress(
    private val progress: (Float) -> Unit,
    private val index: Int,
    private val items: List<MediaAttachmentDto>
) : (Float) -> Unit {
    override fun invoke(fraction: Float) {
        // For item index 1 of 4 at half done, (1+0.5)/4 = 0.375, times 0.95 gives 0.356.
        val completed = (index + fraction) / items.size.coerceAtLeast(1)
        progress(completed * 0.95f)
    }
}
