package com.ralronia.app.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.ralronia.app.data.VideoCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

// The state accessors that LynxVideoPlayer's fragments read and write.
internal fun isPlaying(playing: MutableState<Boolean>): Boolean = playing.value
internal fun setPlaying(playing: MutableState<Boolean>, value: Boolean) { playing.value = value }
internal fun isSeeking(seeking: MutableState<Boolean>): Boolean = seeking.value
internal fun setSeeking(seeking: MutableState<Boolean>, value: Boolean) { seeking.value = value }
internal fun seekValue(seek: MutableFloatState): Float = seek.floatValue
internal fun setSeekValue(seek: MutableFloatState, value: Float) { seek.floatValue = value }
internal fun setMoreMenuOpen(moreMenu: MutableState<Boolean>, open: Boolean) { moreMenu.value = open }
internal fun setExportSuccess(exportSuccess: MutableState<String?>, message: String) { exportSuccess.value = message }

/**
 * Runs one export of the more menu: the menu closes, the busy spinner shows while [export] runs on
 * [scope], and any failure shows the export error dialog.
 */
internal fun runExport(
    scope: CoroutineScope,
    moreMenu: MutableState<Boolean>,
    exportBusy: MutableState<Boolean>,
    exportError: MutableState<String?>,
    export: suspend () -> Unit,
) {
    setMoreMenuOpen(moreMenu, false)
    exportBusy.value = true
    scope.launch {
        try {
            export()
        } catch (e: Exception) {
            exportError.value = "Не удалось выполнить действие. Проверьте загрузку видео и доступ к файлам."
        } finally {
            exportBusy.value = false
        }
    }
}

/** A file under cacheDir/video_export that the app's FileProvider hands to other apps. */
private fun exportUri(context: Context, file: File) =
    FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)

private fun exportFile(context: Context, extension: String) =
    File(context.cacheDir, "video_export/${System.currentTimeMillis()}.$extension").apply { parentFile!!.mkdirs() }

/**
 * Hands the video to another app: sent (the share sheet) when [sendTo], otherwise opened in a
 * player of the user's choice. The video is copied from the video cache, its file or the server.
 */
internal suspend fun exportVideoIntent(context: Context, url: String, sendTo: Boolean) {
    val uri = withContext(Dispatchers.IO) {
        val file = exportFile(context, "mp4")
        openMedia(context, VideoCache.localOrUrl(context, url)) { input -> file.outputStream().use { input.copyTo(it) } }
        exportUri(context, file)
    }
    val intent = if (sendTo) Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri)
    else Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4")
    intent.clipData = ClipData.newUri(context.contentResolver, "video", uri)
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Puts the frame on the clipboard as a PNG image. */
internal suspend fun copyVideoFrame(context: Context, frame: Bitmap) {
    val uri = withContext(Dispatchers.IO) {
        val file = exportFile(context, "png")
        file.outputStream().use { frame.compress(Bitmap.CompressFormat.PNG, 100, it) }
        exportUri(context, file)
    }
    context.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newUri(context.contentResolver, "Кадр", uri))
}
