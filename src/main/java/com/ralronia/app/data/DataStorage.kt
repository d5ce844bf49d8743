package com.ralronia.app.data

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.text.format.Formatter
import com.google.gson.Gson
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLongArray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Output follows the locale of DataStorage.context and is rounded, so use it for display only.
 */
fun formatStorageBytes(value: Long): String =
    Formatter.formatShortFileSize(DataStorage.context, value)

/**
 * The media cache and its policy: auto-download settings per network, gallery exceptions,
 * retention per audience, the cache size limit and traffic per kind and network. Settings live in
 * the "lynx_data_storage" preferences; files under cacheDir/lynx_media_cache/<audience>/<kind>/.
 */
object DataStorage {
    lateinit var context: Context
        private set
    internal val prefs: SharedPreferences
        get() = context.getSharedPreferences("lynx_data_storage", Context.MODE_PRIVATE)
    internal val lock = Mutex()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val downloadLocks = ConcurrentHashMap<String, Mutex>()
    internal val busyFiles: MutableSet<String> = ConcurrentHashMap.newKeySet()
    internal val messageLoads = ConcurrentHashMap<String, Deferred<MessageDto>>()
    @Volatile internal var scannedAt = 0L
    @Volatile internal var cachedScan: List<CacheItem>? = null
    private val descriptors = ConcurrentHashMap<String, MediaDescriptor>()
    /** Unsaved traffic per "<network>:<kind>": [sent, received]. */
    private val pendingTraffic = ConcurrentHashMap<String, AtomicLongArray>()
    private val gson = Gson()
    @Volatile private var network = NetworkKind.OTHER

    fun init(context: Context) {
        this.context = context.applicationContext
        if (!prefs.contains("traffic_since")) prefs.edit().putLong("traffic_since", System.currentTimeMillis()).apply()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        refresh(cm)
        cm.registerDefaultNetworkCallback(DataStorageInit2(cm))
        scope.launch { flushTrafficLoop() }
    }

    private class DataStorageInit2(
        private val cm: ConnectivityManager,
    ) : ConnectivityManager.NetworkCallback() {
        /**
         * Both capability changes and loss of a network call refresh with the same manager.
         */
        override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) = refresh(cm)
        override fun onLost(network: Network) = refresh(cm)
    }

    /** Reads the kind of the active network; pooled connections are dropped when it changes. */
    private fun refresh(cm: ConnectivityManager) {
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        val kind = when {
            caps == null -> NetworkKind.OTHER
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkKind.WIFI
            !caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkKind.OTHER
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING) -> NetworkKind.MOBILE
            else -> NetworkKind.ROAMING
        }
        if (kind != network) NetworkClients.onNetworkChanged()
        network = kind
    }

    // Traffic

    fun record(kind: MediaKind, bytes: Int = 0, bytesIn: Int = 0) = record(kind, bytes.toLong(), bytesIn.toLong())

    /** Counts [bytes] sent and [bytesIn] received for [kind] on the current network. */
    fun record(kind: MediaKind, bytes: Long, bytesIn: Long) {
        if (bytes <= 0 && bytesIn <= 0) return
        val counter = pendingTraffic.getOrPut("${network.name}:${kind.name}") { AtomicLongArray(2) }
        counter.addAndGet(0, bytes)
        counter.addAndGet(1, bytesIn)
    }

    /** Adds the counted traffic to the saved totals. */
    @Synchronized
    fun flushTraffic() {
        val editor = prefs.edit()
        pendingTraffic.forEach { (key, counter) ->
            listOf("sent", "received").forEachIndexed { i, direction ->
                val added = counter.getAndSet(i, 0)
                if (added > 0) editor.putLong("traffic:$key:$direction", prefs.getLong("traffic:$key:$direction", 0) + added)
            }
        }
        editor.apply()
    }

    /** Traffic per kind since [since], on [network] or on all networks; kinds with none are left out. */
    fun traffic(network: NetworkKind? = null): List<TrafficRow> {
        flushTraffic()
        val networks = network?.let(::listOf) ?: NetworkKind.entries
        fun total(kind: MediaKind, direction: String) =
            networks.sumOf { prefs.getLong("traffic:${it.name}:${kind.name}:$direction", 0) }
        return MediaKind.entries.map { TrafficRow(it, total(it, "sent"), total(it, "received")) }
            .filter { it.total > 0 }
    }

    @Synchronized
    fun resetTraffic() {
        pendingTraffic.clear()
        val editor = prefs.edit()
        prefs.all.keys.filter { it.startsWith("traffic:") }.forEach(editor::remove)
        editor.putLong("traffic_since", System.currentTimeMillis()).apply()
    }

    fun since(): Long = prefs.getLong("traffic_since", System.currentTimeMillis())

    // Auto-download, gallery, retention and cache size settings

    fun download(net: NetworkKind = network): NetworkDownload =
        prefs.getString("download:${net.name}", null)?.let { gson.fromJson(it, NetworkDownload::class.java) }
            ?: defaults(net)

    fun saveDownload(net: NetworkKind, download: NetworkDownload) {
        prefs.edit().putString("download:${net.name}", gson.toJson(download)).apply()
    }

    fun resetDownloads(net: NetworkKind? = null) {
        val editor = prefs.edit()
        (net?.let(::listOf) ?: NetworkKind.entries).forEach { editor.remove("download:${it.name}") }
        editor.apply()
    }

    /** Wi-Fi loads every kind up to 100 MB; mobile loads photos, voice and avatars; roaming loads nothing. */
    fun defaults(net: NetworkKind): NetworkDownload {
        val light = setOf(MediaKind.PHOTO, MediaKind.VOICE, MediaKind.AVATAR)
        return when (net) {
            NetworkKind.WIFI -> NetworkDownload(profile = "Высокий", rules = MediaKind.entries.associate {
                it.name to DownloadRule(maxMb = 100, preload = it == MediaKind.VIDEO)
            })
            NetworkKind.MOBILE, NetworkKind.OTHER -> NetworkDownload(rules = MediaKind.entries.associate {
                it.name to DownloadRule(enabled = it in light)
            })
            NetworkKind.ROAMING -> NetworkDownload(enabled = false, profile = "Низкий")
        }
    }

    /** Whether [d] may load without a tap on the current network, by the rule for its kind. */
    fun allowed(d: MediaDescriptor): Boolean {
        val download = download()
        val rule = download.rules[d.kind.name] ?: return false
        return download.enabled && rule.enabled && d.audience.name in rule.audiences && d.bytes <= rule.maxMb * 1_048_576L
    }

    /** Warms up the start of a remote video in the background. */
    fun preload(url: String, d: MediaDescriptor) {
        scope.launch { runCatching { preloadVideoPrefix(d, url) } }
    }

    /** Gallery exceptions of [audience]: entity id to "always" or "never". */
    fun exceptions(audience: MediaAudience): Map<String, String> {
        val prefix = "exception:${audience.name}:"
        return prefs.all.filterKeys { it.startsWith(prefix) }
            .map { (key, mode) -> key.removePrefix(prefix) to mode.toString() }.toMap()
    }

    /** A null [mode] removes the exception. */
    fun setException(audience: MediaAudience, id: Long, mode: String?) {
        val key = "exception:${audience.name}:$id"
        prefs.edit().apply { if (mode == null) remove(key) else putString(key, mode) }.apply()
    }

    fun gallery(audience: MediaAudience, video: Boolean): Boolean =
        prefs.getBoolean("gallery:${audience.name}:${if (video) "video" else "photo"}", false)

    /** Days that unused media of [audience] is kept; 0 keeps it. */
    fun retention(audience: MediaAudience): Int = prefs.getInt("retention:${audience.name}", 0)

    fun setRetention(audience: MediaAudience, days: Int) {
        prefs.edit().putInt("retention:${audience.name}", days).apply()
        scope.launch { setRetention() }
    }

    /** Deletes every cached media file; drafts are kept. */
    fun resetDatabase() {
        scope.launch { clear(MediaKind.entries.toSet()) }
    }

    /** 0 means no limit. */
    fun maxCacheGb(): Int = prefs.getInt("max_cache_gb", 5)

    fun setMaxCacheGb(gb: Int) {
        prefs.edit().putInt("max_cache_gb", gb).apply()
        scope.launch { setMaxCacheGb() }
    }

    // Media descriptions and cache files

    /** Remembers what [url] is, so the cache and traffic count can file it later. */
    fun describe(url: String, d: MediaDescriptor) {
        descriptors[url] = d
    }

    fun descriptor(url: String): MediaDescriptor = descriptors[url] ?: MediaDescriptor()

    fun kind(message: MessageDto): MediaKind = when (message.kind) {
        "photo" -> MediaKind.PHOTO
        "video", "media_video" -> MediaKind.VIDEO
        "voice" -> MediaKind.VOICE
        "audio" -> MediaKind.AUDIO
        "text" -> MediaKind.MESSAGE
        else -> MediaKind.OTHER
    }

    fun audience(chat: ChatDto): MediaAudience = when {
        chat.kind == "channel" || chat.kind == "broadcast" -> MediaAudience.CHANNEL
        chat.isCommunity || chat.kind == "group" -> MediaAudience.GROUP
        else -> MediaAudience.PRIVATE
    }

    fun messageDescriptor(message: MessageDto, chat: ChatDto) = MediaDescriptor(
        kind = kind(message),
        audience = audience(chat),
        entity = if (chat.isCommunity) chat.id else chat.peer?.id ?: chat.id,
        bytes = message.attachments().sumOf { it.size_bytes },
    )

    /** An album item is filed as a photo or video by its own kind; other kinds keep the message's. */
    fun attachmentDescriptor(descriptor: MediaDescriptor, attachment: MediaAttachmentDto) = descriptor.copy(
        kind = when {
            descriptor.kind !in setOf(MediaKind.PHOTO, MediaKind.VIDEO) -> descriptor.kind
            attachment.kind == "video" -> MediaKind.VIDEO
            else -> MediaKind.PHOTO
        },
        mime = attachment.content_type,
        bytes = attachment.size_bytes,
    )

    fun attachmentKey(message: MessageDto, attachment: MediaAttachmentDto, account: Long?) =
        "$account:${message.id}:${attachment.id}"

    /**
     * The message with every attachment pointing at its cached file, or null unless all are cached;
     * an attachment that is already a local file (a pending send, decrypted media) counts as it is.
     */
    fun cachedMessage(message: MessageDto, chat: ChatDto, account: Long?): MessageDto? {
        val descriptor = messageDescriptor(message, chat)
        val files = message.attachments().map { attachment ->
            val key = if (descriptor.kind in setOf(MediaKind.VOICE, MediaKind.AUDIO))
                attachmentKey(message, attachment, account) else attachment.url
            val local = File(Uri.parse(attachment.url).path.orEmpty()).takeIf { attachment.url.startsWith("file:") && it.isFile }
            val file = local ?: cacheFile(key, attachmentDescriptor(descriptor, attachment)).takeIf { it.isFile } ?: return null
            attachment.copy(url = Uri.fromFile(file).toString())
        }
        return files.firstOrNull()?.let { message.copy(media_url = it.url, media_items = files) }
    }

    internal fun cacheFile(key: String, d: MediaDescriptor) =
        File(context.cacheDir, "lynx_media_cache/${d.audience.name}/${d.kind.name}/${hash(key)}")

    /**
     * Two lowercase hex digits per byte: [0x0A, 0xFF] becomes "0aff".
     */
    private fun hash(bytes: ByteArray) =
        bytes.joinToString("") { "%02x".format(it) }

    /** SHA-256 of [value] in hex, used for cache file names and saved-to-gallery keys. */
    fun hash(value: String) = hash(MessageDigest.getInstance("SHA-256").digest(value.toByteArray()))

    /** Deletes a scanned item unless it is being downloaded; returns the bytes freed. */
    internal fun remove(item: CacheItem): Long =
        if (item.stream) VideoStreamCache.remove(context, item.id)
        else item.file?.let { deleteDisposableCacheFile(context.cacheDir, it, it.path in busyFiles) } ?: 0L

    /** Cancels the media loads of [account]; their keys start with the account id. */
    fun stopAccountDownloads(account: Long) {
        messageLoads.keys.filter { it.startsWith("$account:") }.forEach { messageLoads.remove(it)?.cancel() }
    }
}
