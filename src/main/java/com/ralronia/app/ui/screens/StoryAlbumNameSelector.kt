/*
 * Returns a story album's name as its key; albums with equal names share one key.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.StoryAlbumDto

// 故事相册列表项的 key：使用相册名称。
internal object StoryAlbumNameSelector : Function1<StoryAlbumDto, Any> {
    override fun invoke(it: StoryAlbumDto): String {
        return it.name
    }
}
