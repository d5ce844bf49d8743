/*
 * Downloads the media of up to 100 chat messages into a cache folder and opens the system share
 * chooser with those files plus the messages' joined text. Downloads run on the IO dispatcher, and
 * each finished file is turned into a content URI through FileProvider. Any failed download
 * deletes its partial file and rethrows, so no chooser is shown.
 */
package com.ralronia.app.ui.components

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.attachments
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun shareSelectedMessages(context: Context, messages: List<MessageDto>) {
    // An empty list or more than 100 messages throws IllegalArgumentException before any work
    // starts.
    require(messages.size in 1..100)
    val uris = withContext(Dispatchers.IO) {
        val client = OkHttpClient.Builder().callTimeout(90, TimeUnit.SECONDS).build()
        val dir = File(context.cacheDir, "shared_messages").apply { mkdirs() }
        // Deletes cached files older than 24 hours (86,400,000 ms); newer files from earlier
        // shares stay.
        dir.listFiles()?.forEach { if (System.currentTimeMillis() - it.lastModified() > 86_400_000) it.delete() }
        // Each message contributes its attachments, or else its non-blank media_url. Duplicates
        // are matched on the URL without its query string, and the first one is kept.
        val items = messages.flatMap { message ->
            attachments(message).takeIf { it.isNotEmpty() }?.map { it.url to it.kind }
                ?: message.media_url.takeIf { it.isNotBlank() }?.let { listOf(it to message.kind) }.orEmpty()
        }.distinctBy { it.first.substringBefore("?") }
        // Size limit applies to all downloaded files together.
        var total = 0L
        // For example, files of 200 MiB and 60 MiB together exceed 256 MiB, so the share fails
        // partway through the second file.
        items.map { (url, kind) ->
            require(url.startsWith("https://"))
            // Any kind that is not listed gets the jpg extension.
            val extension = when (kind) { "video_message", "media_video", "video" -> "mp4"; "voice" -> "m4a"; else -> "jpg" }
            val file = File(dir, "${UUID.randomUUID()}.$extension")
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    check(response.isSuccessful)
                    response.body!!.byteStream().use { input -> file.outputStream().use { output ->
                        val buffer = ByteArray(32768)
                        while (true) {
                            val read = input.read(buffer); if (read < 0) break
                            total += read
                            // The check runs before writing, so the chunk that crosses the limit
                            // is never written.
                            if (total > 256L * 1024L * 1024L) error("Слишком большой объём файлов")
                            output.write(buffer, 0, read)
                        }
                    } }
                }
                // The authority must match a declared provider whose paths include the
                // shared_messages cache folder; otherwise this call throws.
                FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            } catch (exception: Exception) {
                file.delete(); throw exception
            }
        }
    }
    // Zero URIs still uses ACTION_SEND, as a plain-text share.
    val intent = Intent(if (uris.size > 1) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SEND).apply {
        this.type = if (uris.isEmpty()) "text/plain" else "*/*"
        // Blank texts are skipped, and the rest are separated by an empty line.
        putExtra(Intent.EXTRA_TEXT, messages.map { it.text }.filter { it.isNotBlank() }.joinToString("\n\n"))
        if (uris.size == 1) putExtra(Intent.EXTRA_STREAM, uris[0])
        if (uris.size > 1) putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        if (uris.isNotEmpty()) {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // ClipData lists every URI so that the read grant covers all of them, not just the
            // first.
            clipData = ClipData.newUri(context.contentResolver, "Lynx", uris[0]).also { data -> uris.drop(1).forEach { data.addItem(ClipData.Item(it)) } }
        }
    }
    context.startActivity(Intent.createChooser(intent, "Поделиться"))
}
