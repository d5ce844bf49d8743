/*
 * Suspend action that copies a video frame bitmap with copyVideoFrame, reports success in
 * exportSuccess, then recycles the bitmap.
 */
package com.ralronia.app.ui.components

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import java.io.IOException

internal class CopyFrameAction(
    private val bitmap: Bitmap?,
    private val context: Context,
    private val exportSuccess: MutableState<String?>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // A null bitmap throws IOException, so nothing is copied or recycled.
        val bmp = bitmap ?: throw IOException()
        try {
            copyVideoFrame(context, bmp)
            setExportSuccess(exportSuccess, "Кадр скопирован")
        } finally {
            bmp.recycle()
        }
    }
}
