/*
 * Maps a comment to its id, typed Any? to fit generic key parameters.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MediaCommentDto

internal object MediaCommentIdSelector : (MediaCommentDto) -> Any? {
    override fun invoke(it: MediaCommentDto): Any? = it.id
}
