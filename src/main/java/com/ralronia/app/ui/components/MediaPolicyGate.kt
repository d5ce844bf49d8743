/*
 * Decides how a chat message with attachments is shown: passed straight through, shown from the
 * local cache, or held behind a download button. The composable builds a MediaDescriptor from the
 * message and chat, checks the cache and the storage policy, and either loads the media
 * automatically or waits for a tap. Both paths call loadMedia, which shares the loading, error and
 * loaded states with the composable, so the UI recomposes as a load starts, fails or finishes.
 */
package com.ralronia.app.ui.components

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.MediaDescriptor
import com.ralronia.app.data.MediaKind
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.attachments
import com.ralronia.app.data.formatStorageBytes
import com.ralronia.app.data.isPending
import com.ralronia.app.data.messageMedia
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@Composable
fun MediaPolicyGate(
    message: MessageDto,
    chat: ChatDto,
    content: @Composable (MessageDto) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val files = attachments(message)
    val supports = message.kind in setOf("photo", "voice", "video", "media_video", "file", "audio")
    // Only the listed kinds with at least one attachment are gated; any other message goes
    // straight to content.
    val hasMedia = supports && files.isNotEmpty()
    val descriptor = MediaDescriptor(
        kind = DataStorage.kind(message),
        audience = DataStorage.audience(chat),
        entity = if (chat.isCommunity) chat.id else chat.peer?.id ?: chat.id,
        bytes = files.sumOf { it.size_bytes }
    )
    val store = remember(context) { SessionStore(context) }
    val initial = DataStorage.cachedMessage(message, chat, store.accountId())
    // Keyed on media_url as well, so a changed URL resets the loaded result to the fresh cache
    // lookup.
    val loaded = remember(message.id, message.media_url) { mutableStateOf(initial) }
    val loading = remember(message.id) { mutableStateOf(false) }
    val error = remember(message.id) { mutableStateOf<String?>(null) }
    // True only when every attachment is a file: URI that points at an existing file on disk.
    val allLocal = files.all { it.url.startsWith("file:") && File(Uri.parse(it.url).path.orEmpty()).isFile }
    // A message that loadMedia produced counts only once the cache can resolve it again for this
    // account.
    val cached = initial ?: loaded.value?.let { DataStorage.cachedMessage(it, chat, store.accountId()) }
    val allowed = DataStorage.allowed(descriptor)

    // Using cached != null as a key reruns the effect when a cache entry appears, which skips
    // further loading.
    LaunchedEffect(message.id, allowed, allLocal, cached != null) {
        // Load right away when policy allows it, files are already local or the message is still pending;
        // otherwise only warm up remote videos.
        if (hasMedia && cached == null && (allowed || allLocal || isPending(message))) {
            loadMedia(message, chat, store, loading, error, loaded)
        } else if (hasMedia && descriptor.kind == MediaKind.VIDEO) {
            files.filter { it.url.startsWith("https://") }.forEach {
                // Preload failures are swallowed, so a broken video URL still leaves the download
                // button usable.
                runCatching { DataStorage.preload(it.url, descriptor) }
            }
        }
    }

    when {
        !hasMedia -> content(message)
        cached != null -> content(cached)
        else -> Column(Modifier.padding(12.dp)) {
            if (loading.value) {
                CircularProgressIndicator(Modifier.size(28.dp))
            } else {
                TextButton(onClick = { scope.launch { loadMedia(message, chat, store, loading, error, loaded) } }) {
                    // When the total size is 0 the size suffix is empty, so the label shows only
                    // the kind.
                    val size = descriptor.bytes.takeIf { it > 0 }?.let { " · ${formatStorageBytes(it)}" }.orEmpty()
                    Text("↓ Загрузить ${descriptor.kind.label.lowercase()}$size")
                }
            }
            error.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

private suspend fun loadMedia(
    message: MessageDto,
    chat: ChatDto,
    store: SessionStore,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    error: androidx.compose.runtime.MutableState<String?>,
    loaded: androidx.compose.runtime.MutableState<MessageDto?>
) {
    // Stops the automatic load and a button tap from running the same load twice at once.
    if (loading.value) return
    loading.value = true
    error.value = null
    try {
        loaded.value = DataStorage.messageMedia(message, chat, store)
    } catch (cause: CancellationException) {
        // Rethrown so that a cancelled coroutine, for example when the composable leaves
        // composition, is not shown as a load failure.
        throw cause
    } catch (_: Exception) {
        error.value = "Не удалось загрузить медиа. Источник мог стать недоступен."
    } finally {
        loading.value = false
    }
}
