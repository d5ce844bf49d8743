/*
 * Builds an ACTION_SEND intent whose text is the item's media URL, with an image MIME type for
 * photos and a video type for any other kind.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.content.Intent

import androidx.compose.foundation.layout.RowScope

import com.ralronia.app.data.MessageDto

/**
 * Shares the media URL of the current item through the system chooser.
 */
internal class ChatMediaShareAction(
    private val scope: RowScope,
    private val item: MessageDto,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = if (item.kind == "photo") "image/*" else "video/*"
            putExtra(Intent.EXTRA_TEXT, item.media_url)
        }
        // runCatching swallows any failure to start the chooser, so the tap then does nothing.
        runCatching { context.startActivity(Intent.createChooser(send, null)) }
    }
}
