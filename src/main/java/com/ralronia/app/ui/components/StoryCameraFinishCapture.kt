/*
 * Suspends to finish a recorded file. It gets a content URI, probes for audio on the IO dispatcher
 * and clears busy. It then hands the URI to the current callback, or deletes the file.
 */
package com.ralronia.app.ui.components

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.FileProvider
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun storyCameraFinishCapture(
    context: Context,
    file: File,
    alive: AtomicBoolean,
    busy: MutableState<Boolean>,
    currentCaptured: State<(Uri) -> Unit>,
    error: MutableState<String?>,
) {
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val hasAudio = withContext(Dispatchers.IO) {
        // Any exception while probing counts as no audio, so a failed check also leads to
        // deletion.
        runCatching { storyHasAudioSamples(context, uri) }.getOrDefault(false)
    }
    setBusy(busy, false)
    // The callback runs only if the caller is still alive and audio was found.
    if (alive.get() && hasAudio) {
        getCurrentCaptured(currentCaptured)(uri)
    } else {
        file.delete()
        // The file is deleted either way, but the error is only shown while still alive.
        if (alive.get()) {
            setError(error, "В записи отсутствует звук. Проверьте доступ к микрофону и повторите запись.")
        }
    }
}
