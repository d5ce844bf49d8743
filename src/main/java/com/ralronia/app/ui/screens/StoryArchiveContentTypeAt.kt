/*
 * Adapts a per-story content-type function to the lazy list's index-based form by looking up
 * items[i].
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.StoryDto

internal class StoryArchiveContentTypeAt(
    private val contentType: (Any?) -> Nothing?,
    private val items: List<StoryDto>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? =
        contentType(items[i])
}
