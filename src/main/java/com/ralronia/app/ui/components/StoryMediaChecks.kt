/*
 * Reports whether a story file has an audio track that yields a non-empty first sample. The
 * extractor is released on every path, and setDataSource errors propagate.
 */
package com.ralronia.app.ui.components

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import java.nio.ByteBuffer

fun storyHasAudioSamples(context: Context, uri: Uri): Boolean {
    val extractor = MediaExtractor()
    return try {
        extractor.setDataSource(context, uri, null)
        val index = (0 until extractor.trackCount).firstOrNull { extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true }
            ?: return false
        extractor.selectTrack(index)
        // A negative sample time means the selected track has no sample available.
        if (extractor.sampleTime < 0L) return false
        if (Build.VERSION.SDK_INT >= 28) return extractor.sampleSize > 0L
        val format = extractor.getTrackFormat(index)
        // The buffer uses the track's max input size, or 1 MiB if unset, clamped to 4 KiB–2 MiB;
        // for example, 512 becomes 4096.
        val capacity = (if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 1_048_576).coerceIn(4096, 2_097_152)
        extractor.readSampleData(ByteBuffer.allocate(capacity), 0) > 0
    } finally {
        extractor.release()
    }
}
