package com.ralronia.app.ui.screens

import com.ralronia.app.data.StoryDto

// Maps a list index to the key of the story at that position.
internal class StoryArchiveKeyAt(
    private val key: (StoryDto) -> Any,
    private val items: List<StoryDto>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when i falls outside items; the list count must equal
     * items.size.
     */
    override fun invoke(i: Int): Any =
        key(items[i])
}
