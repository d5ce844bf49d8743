package com.ralronia.app.ui.screens

import com.ralronia.app.data.MessageDto
import kotlin.Function1

// Item key built from message id, media id and media URL.
internal object MessageKeySelector : Function1<MessageDto, Any> {
    /**
     * Example: id 5, media_id 9 and media_url "u" give the key "5:9:u".
     */
    override fun invoke(it: MessageDto): Any {
        return "${it.id}:${it.media_id}:${it.media_url}"
    }
}
