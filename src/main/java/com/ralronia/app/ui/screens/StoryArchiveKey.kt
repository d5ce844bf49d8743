/*
 * Keys each story by its id, so ids must be unique within one list.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.StoryDto

internal object StoryArchiveKey : (StoryDto) -> Any {
    override fun invoke(value: StoryDto): Any =
        value.id
}
