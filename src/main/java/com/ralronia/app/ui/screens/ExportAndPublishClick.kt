/*
 * Runs the export-and-publish action for a story. A click hides the keyboard, marks the screen
 * busy, clears the old error and launches a coroutine in the given scope. That coroutine renders
 * text onto any media, passes the result and the form values to the publish callback, then
 * dismisses. A failure becomes a user message.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.ralronia.app.ui.components.StoryTextStyle
import com.ralronia.app.ui.components.exportStoryText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ExportAndPublishClick(
    private val keyboard: SoftwareKeyboardController?,
    private val scope: CoroutineScope,
    private val exporting: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val media: Uri?,
    private val onPublish: (String, Uri?, String, String, Int) -> Unit,
    private val onDismiss: () -> Unit,
    private val context: Context,
    private val isVideo: Boolean,
    private val style: StoryTextStyle,
    private val progress: MutableIntState,
    private val caption: MutableState<String>,
    private val visibility: MutableState<String>,
    private val album: MutableState<String>,
    private val hours: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        keyboard?.hide()
        // Set synchronously, before the coroutine starts, so the busy state shows at once.
        exporting.value = true
        error.value = null
        scope.launch {
            try {
                // Exports the media with the text overlay, reporting progress, then publishes.
                val mediaOut =
                    media?.let {
                        // With no media, mediaOut stays null and publishing still goes ahead
                        // without a file.
                        exportStoryText(context, it, isVideo, style) { p ->
                            progress.intValue = p
                        }
                    }
                onPublish(
                    caption.value.trim(),
                    mediaOut,
                    visibility.value,
                    album.value.trim(),
                    hours.intValue,
                )
                // Reached only if export and publish both return normally, so a failure keeps the
                // screen open to show the error.
                onDismiss()
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope is not shown as an error message.
                throw e
            } catch (e: Exception) {
                error.value = "Не удалось сохранить текст. Попробуйте ещё раз."
            } finally {
                // Runs on success, failure and cancellation alike, so the busy flag never stays
                // set.
                exporting.value = false
            }
        }
    }
}
