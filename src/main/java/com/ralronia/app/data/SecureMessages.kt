/*
 * Keeps one account's end-to-end encrypted direct chats in a local SecureStore and talks to the
 * server's secure routes through the raw API. A send goes through stage, deliver and submit. A
 * request becomes a SecureContent payload, is encrypted once into an outbox SecureSend for every
 * device of the chat and is posted, and the accepted copy is saved with an id above
 * SECURE_MESSAGE_OFFSET. Incoming events pass one at a time through the incoming channel into
 * receive, which stores them, queues acks and publishes chat updates. One mutex serializes the
 * changes to the store and the protocol state, while the network calls stay outside it.
 */
package com.ralronia.app.data

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * Accepted and received messages get this offset plus the server sequence as their id, so sequence
 * 42 gives 1_000_000_000_042. An id at or above it marks a server-accepted copy, and pending
 * copies stay below it.
 */
const val SECURE_MESSAGE_OFFSET = 1_000_000_000_000L

fun securePendingId(uuid: String): Long {
  // Masks off the sign bit of the UUID's low 64 bits, raises 0 to 1 and negates. A pending id
  // therefore always lies between -Long.MAX_VALUE and -1 and never meets an offset id; low bits of
  // 0 give -1.
  return -(UUID.fromString(uuid).leastSignificantBits and Long.MAX_VALUE).coerceAtLeast(1L)
}

/**
 * One account's end-to-end encrypted direct chats: registers this device's libsignal bundle,
 * encrypts every message for each device of the chat, decrypts what arrives, acknowledges it and
 * keeps the decrypted history that the chat screen observes. [get] hands out one per account.
 */
class SecureMessages private constructor(val context: Context, private val session: SessionStore, val account: Long) {
    /**
     * Per-account store named by the account id. It backs the libsignal state, the saved messages
     * and every prefixed key this class reads and writes.
     */
    val store = SecureStore(context, account.toString())
    val protocol = SecureProtocol(store)
    val gson: Gson = LynxJson.gson
    /**
     * SupervisorJob keeps one failed launch, such as a history cache write, from cancelling the
     * event loop or the other jobs.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Guards the read-modify-write steps on the store and the libsignal state. Network calls are
     * made outside it, so a slow request does not hold back receiving.
     */
    val mutex = Mutex()
    /**
     * Unbounded, so trySend in event neither suspends nor drops an event while receive is busy.
     */
    val incoming = Channel<Pair<UserEventEnvelope, (UserEventEnvelope) -> Unit>>(Channel.UNLIMITED)
    /**
     * Maps a chat id to the store's history version and the rows built for that version. history
     * reuses the rows until the version changes.
     */
    val historySnapshots = ConcurrentHashMap<Long, Pair<Long, List<MessageDto>>>()
    internal val mediaTransfers = MediaTransferGate(scope)
    // The secure routes are called on the raw API: SecureApi routes back into this class.
    private val raw = ApiFactory.createRaw(session)
    // Where decrypted events go; the events socket hands it in with its first secure event.
    @Volatile private var publish: (UserEventEnvelope) -> Unit = {}

    init {
        scope.launch {
            // The single consumer handles events strictly in arrival order. An event whose
            // processing throws is dropped, and the loop goes on.
            for ((event, publish) in incoming) runCatching { receive(event) }.getOrNull()?.forEach(publish)
        }
    }

    /**
     * False once take has removed this instance or a different instance is registered for the
     * account.
     */
    fun current(): Boolean = synchronized(instances) { instances[account] === this }

    private fun text(key: String) = store.get(key)?.toString(StandardCharsets.UTF_8)

    /**
     * Returns the body of a successful response and fails with IllegalStateException when that
     * body is empty. Any other status becomes an IOException carrying the server's error text.
     */
    private fun <T> Response<T>.result(): T = if (isSuccessful) checkNotNull(body()) else throw IOException(errorText(this))

    /** Registers this device's bundle when it has no device id yet or its prekeys rotated. */
    private suspend fun ensureDevice(force: Boolean = false): String {
        // bundle may create and store this week's prekeys, so it runs under the lock.
        val bundle = mutex.withLock { protocol.bundle() }
        val known = text("device")
        // The cached id is reused only while the registered week matches the current signed prekey
        // id. A new week or force registers again, sending the stored id if there is one.
        if (!force && known != null && text("device-week") == bundle.signed_prekey_id.toString()) return known
        val body = gson.toJsonTree(bundle.copy(device_id = known.orEmpty())).asJsonObject
        val device = raw.secureRegister(body).result().device_id
        // Both values are written only after the server accepted the bundle, so a failed
        // registration is tried again on the next call.
        store.put("device", device.toByteArray())
        store.put("device-week", bundle.signed_prekey_id.toString().toByteArray())
        return device
    }

    /** On every events-socket connect: re-register, then drain the inbox, receipts and queues. */
    suspend fun connected() {
        // Forced, so the server has this device's current bundle after every reconnect.
        ensureDevice(force = true)
        // One envelope that cannot be read must not hold back the others.
        raw.secureInbox().result().forEach { runCatching { receive(it) }.getOrNull()?.forEach(publish) }
        receipts(raw.secureReceipts().result()).forEach(publish)
        // Each stored request is delivered again. A failing one is skipped and stays stored for
        // the next connect.
        store.keys("request:").map { it.removePrefix("request:") }.forEach { runCatching { deliver(it) } }
        // Unlike the steps above, a failing ack flush makes connected throw.
        flushAcks()
    }

    fun event(event: UserEventEnvelope, publish: (UserEventEnvelope) -> Unit) {
        // Kept so that connected can publish what it drains outside the socket callback.
        this.publish = publish
        incoming.trySend(event to publish)
    }

    private suspend fun receive(event: UserEventEnvelope): List<UserEventEnvelope> {
        // Receipt batches take the receipt path before any message id is required.
        if (event.type == "secure.receipts") return receipts(event.receipts)
        val messageId = checkNotNull(event.message_id)
        val published = mutex.withLock {
            // An id already marked received yields null, so a redelivered envelope publishes
            // nothing.
            if (store.get("received:$messageId") != null) return@withLock null
            val payload = ReceiveLockedAction(this, event, messageId, checkNotNull(event.sequence))()
            if (payload.action == "message") {
                // The id follows the server sequence, so sequence 7 gives SECURE_MESSAGE_OFFSET +
                // 7. client_id keeps the envelope's message id.
                val message = payload.message.copy(id = SECURE_MESSAGE_OFFSET + event.sequence, client_id = messageId, local_status = "")
                store.saveMessage(messageId, message)
                // Its return value is what gets published. Passing false records delivery, not
                // reading.
                ReceiptMessageAction(this, messageId, false, message.id)()
            } else {
                // Edits, deletions and reactions are acknowledged as delivered at once.
                // applyAction may return null, and then nothing is published.
                store.put("ack:$messageId", "DELIVERED_TO_DEVICE".toByteArray())
                applyAction(payload)
            }
        }
        // A failed flush leaves the ack keys queued for the next flush.
        runCatching { flushAcks() }
        return listOfNotNull(published?.let { chatUpdated(it) })
    }

    private suspend fun receipts(receipts: List<SecureReceiptDto>): List<UserEventEnvelope> = mutex.withLock {
        receipts.mapNotNull { receipt ->
            // A receipt can overtake the server's acceptance of the send: the pending copy is left
            // for the accepted one to replace, and the receipt applies on a later fetch.
            val message = store.message(receipt.message_id)?.takeIf { it.id >= SECURE_MESSAGE_OFFSET } ?: return@mapNotNull null
            // Timestamps that are already set are never overwritten, and a read receipt also
            // counts as delivery. A message with delivered_at null and a receipt with read_at T
            // gives delivered_at T and read_at T.
            val updated = message.copy(
                delivered_at = message.delivered_at ?: receipt.delivered_at ?: receipt.read_at,
                read_at = message.read_at ?: receipt.read_at,
            )
            // An unchanged message yields no event.
            if (updated == message) return@mapNotNull null
            store.saveMessage(receipt.message_id, updated)
            updated
        }
    }.map { chatUpdated(it).copy(type = "chat.receipt") }

    /**
     * last_message is the newest history row, or the message itself when the history is empty.
     */
    private suspend fun chatUpdated(message: MessageDto) = UserEventEnvelope(
        type = "chat.updated",
        chat = chat(message.chat_id).copy(last_message = history(message.chat_id).lastOrNull() ?: message),
        message = message,
        client_id = message.client_id,
    )

    /** The stored snapshot of a chat; one this device hasn't listed yet is read with the server's list. */
    private suspend fun chat(chatId: Long) = text("chat:$chatId")?.let { gson.fromJson(it, ChatDto::class.java) }
        ?: runCatching { overlay(raw.chats().result()) }.getOrNull()?.firstOrNull { it.id == chatId } ?: ChatDto(chatId)

    /** Sends the queued DELIVERED_TO_DEVICE and READ acks; each leaves the queue once the server took it. */
    suspend fun flushAcks() {
        // A failing server call throws out of the loop, leaving that ack and every later one
        // queued.
        for (key in store.keys("ack:")) {
            val state = text(key) ?: continue
            raw.secureAck(SecureAck(key.removePrefix("ack:"), state)).result()
            // The key is removed only if its state is unchanged. A READ queued while
            // DELIVERED_TO_DEVICE was in flight stays for the next flush.
            mutex.withLock { if (text(key) == state) store.remove(key) }
        }
    }

    /**
     * A missing copy counts as id 0. A stored id of SECURE_MESSAGE_OFFSET + 5 means the server
     * accepted the message, so the pending copy is not written.
     */
    suspend fun stagePending(clientId: String, pending: MessageDto) = mutex.withLock {
        // A message the server already accepted keeps its sent copy.
        if ((store.message(clientId)?.id ?: 0) < SECURE_MESSAGE_OFFSET) store.saveMessage(clientId, pending.copy(client_id = clientId))
    }

    /**
     * True while the request for this client id is still stored.
     */
    fun hasPendingRequest(clientId: String): Boolean = store.get("request:$clientId") != null

    suspend fun send(chatId: Long, request: ChatMessageSendRequest, forwardedFrom: String = ""): MessageDto {
        // A blank client id gets a random UUID, so only a non-blank one lets a resend address the
        // same message.
        val messageId = request.client_id.ifBlank { UUID.randomUUID().toString() }
        mutex.withLock {
            SendRequestAction(this, messageId, request, chatId)()
            // A forwarded copy's placeholder names the original sender; deliver puts it in the message.
            if (forwardedFrom.isNotEmpty()) store.message(messageId)?.let { store.saveMessage(messageId, it.copy(forwarded_from = forwardedFrom)) }
        }
        // Delivery runs outside the lock because it calls the server.
        return deliver(messageId)
    }

    /**
     * Reuses whatever request, content and outbox are stored for the id.
     */
    suspend fun retryMessage(clientId: String): MessageDto = deliver(clientId)

    /** Sends a stored request: its encrypted outbox copy when there is one, else a fresh one. */
    private suspend fun deliver(messageId: String): MessageDto {
        // A stored SecureContent is reused as it is, so a retry sends the same payload.
        val payload = text("content:$messageId")?.let { gson.fromJson(it, SecureContent::class.java) } ?: run {
            val request = gson.fromJson(text("request:$messageId") ?: error("Сообщение не найдено"), ChatMessageSendRequest::class.java)
            val chatId = checkNotNull(text("request-chat:$messageId")).toLong()
            // media_id and media_ids are joined without duplicates. Each id needs a media:<id>
            // reference saved by upload or forward, or the delivery fails.
            val ids = (listOfNotNull(request.media_id) + request.media_ids).distinct()
            val media = ids.map { id -> gson.fromJson(text("media:$id") ?: error("Медиа недоступно"), EncryptedMedia::class.java) }
            val items = ids.zip(media) { id, ref -> MediaAttachmentDto(id, ref.kind, localUrl(ref), ref.content_type, ref.size_bytes) }
            // The pending copy takes a negative id from securePendingId. It keeps the staged
            // created_at and forwarded_from, so a retry keeps its time and its sender label.
            // expires_at is set only for a positive lifetime, counted from now.
            val message = MessageDto(
                securePendingId(messageId), chatId, account, request.text, request.kind, request.media_id,
                items.firstOrNull()?.url.orEmpty(), request.duration_ms,
                created_at = store.message(messageId)?.created_at ?: Instant.now().toString(),
                reply_to_id = request.reply_to_id, story_id = request.story_id, media_items = items, client_id = messageId,
                forwarded_from = store.message(messageId)?.forwarded_from.orEmpty(),
                expires_at = request.expires_in_seconds?.takeIf { it > 0 }?.let { Instant.now().plusSeconds(it.toLong()).toString() },
            )
            SecureContent(messageId, chatId, ensureDevice(), message, media)
        }
        return submit(payload)
    }

    /** Encrypts the payload for every device of the chat (once), posts it and stores the accepted copy. */
    private suspend fun submit(payload: SecureContent): MessageDto {
        val messageId = payload.message_id
        // The outbox is built once, so a retry posts the same envelopes instead of encrypting
        // again.
        if (store.get("outbox:$messageId") == null) {
            // The chat's device list is fetched before the lock is taken.
            val targets = raw.secureDevices(payload.conversation_id).result()
            mutex.withLock { PrepareSendAction(targets, messageId, payload.conversation_id, payload, this)() }
        }
        val send = gson.fromJson(text("outbox:$messageId"), SecureSend::class.java)
        val accepted = raw.secureSend(send).result()
        // The accepted copy takes the server's sequence and time, so sequence 12 gives id
        // SECURE_MESSAGE_OFFSET + 12.
        val sent = payload.message.copy(id = SECURE_MESSAGE_OFFSET + accepted.sequence, created_at = accepted.created_at, local_status = "")
        mutex.withLock { SubmitAction(payload, this, messageId, sent)() }
        // Prefers the copy the store holds after SubmitAction and falls back to the accepted one.
        return store.message(messageId) ?: sent
    }

    /** Sends an edit, deletion or reaction for a stored message to the chat's devices, then applies it here. */
    suspend fun action(target: Long, action: String, text: String = ""): MessageDto? {
        // target is a message id resolved through the store. An unknown one fails before anything
        // is sent.
        val message = store.uuid(target)?.let(store::message) ?: error("Сообщение недоступно")
        val messageId = UUID.randomUUID().toString()
        // The action travels as its own message. text carries the new text or the reaction, while
        // action and target say what it changes.
        val content = MessageDto(securePendingId(messageId), message.chat_id, account, text, created_at = Instant.now().toString(), client_id = messageId)
        submit(SecureContent(messageId, message.chat_id, ensureDevice(), content, action = action, target = target))
        // Returns the target as it is now stored, or null when no stored copy remains.
        return store.uuid(target)?.let(store::message)
    }

    /** Sends copies of stored messages, media keys included and their sender named, to another direct chat; returns their ids. */
    suspend fun forward(ids: List<Long>, destination: Long, requestId: String): List<Long> = ids.map { id ->
        val uuid = store.uuid(id) ?: error("Сообщение недоступно")
        val message = checkNotNull(store.message(uuid))
        // Media references come from the original's stored content, so a message without that
        // content forwards no media.
        val media = text("content:$uuid")?.let { gson.fromJson(it, SecureContent::class.java).media }.orEmpty()
        // Each reference is saved under media:<id>, using the original attachment id or the object
        // id's hash. This lets deliver find it for the copy.
        val mediaIds = media.mapIndexed { i, ref ->
            (message.media_items.getOrNull(i)?.id ?: ref.object_id.hashCode().toLong()).also { store.put("media:$it", gson.toJson(ref).toByteArray()) }
        }
        // Derived from requestId and the source id, so repeating the same forward request gives
        // each copy the same client id.
        val clientId = UUID.nameUUIDFromBytes("$requestId:$id".toByteArray()).toString()
        // For this account's own messages the sender label is its display name from the server.
        // Otherwise it is the peer's name from the chat snapshot, or empty when unknown.
        val sender = if (message.sender_id == account) raw.me().result().display_name else chat(message.chat_id).peer?.display_name.orEmpty()
        send(destination, ChatMessageSendRequest(message.text, message.kind, mediaIds.firstOrNull(), message.duration_ms, clientId, media_ids = mediaIds), sender).id
    }

    /** Applies a received or sent edit, deletion or reaction to the message it targets. */
    fun applyAction(payload: SecureContent): MessageDto? {
        // Does nothing unless the target resolves to a stored message in the same conversation.
        val uuid = payload.target?.let(store::uuid) ?: return null
        val message = store.message(uuid)?.takeIf { it.chat_id == payload.conversation_id } ?: return null
        // Edits and deletions apply only when they come from the original sender, while a reaction
        // is taken from any sender. A deletion hides the target and returns a deleted copy for
        // publishing without saving it.
        val author = message.sender_id == payload.message.sender_id
        return when (payload.action) {
            "edit" -> if (author) message.copy(text = payload.message.text, edited_at = payload.message.created_at) else null
            "delete" -> if (author) message.copy(kind = "deleted", text = "", media_url = "", media_items = emptyList()).also { hide(uuid) } else null
            "reaction" -> {
                val key = "reactions:$uuid"
                val reactions = (text(key)?.let { gson.fromJson(it, Map::class.java) } ?: emptyMap<Any, Any>())
                    .entries.associate { it.key.toString() to it.value.toString() }.toMutableMap()
                val sender = payload.message.sender_id.toString()
                // Sending the same reaction again, or a blank one, removes the sender's reaction;
                // anything else replaces it.
                if (reactions[sender] == payload.message.text || payload.message.text.isBlank()) reactions.remove(sender) else reactions[sender] = payload.message.text
                store.put(key, gson.toJson(reactions).toByteArray())
                // Counts reactions per emoji and flags the one this account chose. With {5: A, 7:
                // A, 9: B} and account 7, the result is A twice, marked as mine, and B once.
                message.copy(reactions = reactions.values.groupingBy { it }.eachCount().map { (emoji, count) ->
                    MessageReactionDto(emoji, count, reactions[account.toString()] == emoji)
                })
            }
            else -> null
        }?.also { if (it.kind != "deleted") store.saveMessage(uuid, it) }
    }

    /** Removes a message from this device's history for good; a later import skips it too. */
    fun hide(uuid: String) {
        store.put("hidden:$uuid", byteArrayOf(1))
        store.removeMessage(uuid)
    }

    /**
     * Ids without a stored message are skipped.
     */
    suspend fun hideMessages(ids: List<Long>) = mutex.withLock { ids.mapNotNull(store::uuid).forEach(::hide) }

    suspend fun clearHistory(chatId: Long) = mutex.withLock { store.messages(chatId).forEach { hide(it.first) } }

    /** Marks messages read (or delivered) and acknowledges them to their senders' devices. */
    suspend fun receipt(ids: List<Long>, read: Boolean): List<MessageDto> {
        val updated = mutex.withLock {
            // Ids the store does not know are skipped. Each result is the message as the receipt
            // action left it.
            ids.mapNotNull { id -> store.uuid(id)?.let { ReceiptMessageAction(this, it, read, id)() } }
        }
        // Acks that fail to send stay queued.
        runCatching { flushAcks() }
        return updated
    }

    /**
     * Only incoming messages without read_at are marked.
     */
    suspend fun markRead(chatId: Long): List<MessageDto> =
        receipt(history(chatId).filter { it.sender_id != account && it.read_at == null }.map { it.id }, true)

    /** The chat's decrypted history, oldest first, call events in place. */
    fun history(chatId: Long): List<MessageDto> {
        val version = store.historyVersion(chatId)
        // Rows are reused while the store's history version for the chat is unchanged, and any
        // change rebuilds them.
        historySnapshots[chatId]?.takeIf { it.first == version }?.let { return it.second }
        val rows = placeCallEvents(store.messages(chatId).map { it.second }.sortedWith(HistoryComparator()))
        historySnapshots[chatId] = version to rows
        return rows
    }

    fun cachedHistory(chatId: Long): List<MessageDto> = history(chatId)

    /**
     * distinctUntilChanged keeps an unchanged version from rebuilding and re-emitting the list.
     */
    fun observeHistory(chatId: Long): Flow<List<MessageDto>> =
        HistoryMessagesFlow(HistoryVersionFlow(store.changes, this, chatId).distinctUntilChanged(), this, chatId)

    /** The history that chatMessages returns: first the one-time import of pre-E2EE messages. */
    suspend fun messages(chatId: Long, limit: Int, around: Long?): List<MessageDto> {
        // Import failures are ignored here and retried on the next call, because legacy:done is
        // set only after a full run.
        runCatching { migrateLegacy() }
        val rows = history(chatId)
        val index = around?.let { id -> rows.indexOfFirst { it.id == id } } ?: -1
        // Without a found around id it returns the newest limit rows; otherwise it returns a
        // window around that id. For example, limit 50 at index 10 of 100 rows gives rows 0 to 35.
        return if (index < 0) rows.takeLast(limit) else rows.subList(maxOf(0, index - limit / 2), minOf(rows.size, index + limit / 2 + 1))
    }

    private suspend fun migrateLegacy() {
        if (store.get("legacy:done") != null) return
        for (record in raw.legacyConversations().result()) {
            val chatId = record.chat.id
            val cursorKey = "legacy:cursor:$chatId"
            val completeKey = "legacy:complete:$chatId"
            // The loop ends only once the page action has written completeKey. Reading the cursor
            // on every pass lets an interrupted import resume where it stopped.
            while (store.get(completeKey) == null) {
                // Pages are bounded by the chat's max_id from the conversation list.
                val page = raw.legacyMessages(chatId, text(cursorKey)?.toLong() ?: 0L, record.max_id).result()
                mutex.withLock { MigrateLegacyPageAction(page, chatId, record, this, cursorKey, completeKey)() }
            }
        }
        // Written after every chat has completed. An error before this point leaves the import to
        // resume later.
        store.put("legacy:done", byteArrayOf(1))
    }

    /** Lays the local last message and unread count over the server's chat list and keeps it for a cold start. */
    fun overlay(chats: List<ChatDto>): List<ChatDto> = chats.map { chat ->
        if (chat.id <= 0) return@map chat
        val rows = history(chat.id)
        // The unread count covers incoming rows without read_at. The merged result is also saved
        // as the chat: snapshot that chat and cachedChats read.
        val local = chat.copy(last_message = rows.lastOrNull(), unread_count = rows.count { it.sender_id != account && it.read_at == null })
        mergeLatestChatSnapshot(chat, local).also { store.put("chat:${chat.id}", gson.toJson(it).toByteArray()) }
    }

    suspend fun cachedChats(): List<ChatDto> = mutex.withLock {
        // Reads every stored chat snapshot, and the sort by CachedChatsComparator runs after the
        // lock is released.
        store.keys("chat:").mapNotNull { text(it) }.map { gson.fromJson(it, ChatDto::class.java) }
    }.sortedWith(CachedChatsComparator())

    /**
     * Returns the launched job at once, and the write happens later under the lock.
     */
    fun cacheRemoteHistory(chatId: Long, rows: List<MessageDto>) = scope.launch {
        mutex.withLock { CacheRemoteHistoryTask(this@SecureMessages, chatId, rows)() }
    }

    /**
     * Takes no lock itself; persistCallEvent is the locked form.
     */
    fun saveCallEvent(event: UserEventEnvelope): UserEventEnvelope? {
        val message = event.message?.takeIf { it.kind == "call" } ?: return null
        // The uuid depends only on the account and the call id (or the message id), so a repeated
        // call event overwrites the same row.
        val uuid = UUID.nameUUIDFromBytes("call:$account:${message.call_id ?: message.id}".toByteArray()).toString()
        store.saveMessage(uuid, message)
        return event
    }

    suspend fun persistCallEvent(event: UserEventEnvelope): UserEventEnvelope? = mutex.withLock { saveCallEvent(event) }

    /** Pages through the server's call events after the stored cursor into the history. */
    suspend fun syncCallHistory(): List<UserEventEnvelope> {
        val events = mutableListOf<UserEventEnvelope>()
        // An error ends the sync with an exception, and the events gathered so far are not
        // returned.
        do {
            // The cursor is read again for each page. The loop relies on the page action advancing
            // it until the server reports the list complete.
            val page = raw.callEvents(text("calls:cursor:v1")?.toLong() ?: 0L).result()
            events += mutex.withLock { SyncCallEventsAction(page, this)() }
        } while (!page.complete)
        return events
    }

    fun requestCallHistorySync() {
        // Fire and forget: failures are dropped.
        scope.launch { runCatching { syncCallHistory() } }
    }

    /**
     * Needs a registered device id, so it may register first.
     */
    suspend fun callKeys(peer: Long, outgoing: Boolean) = CallKeyExchange(store.getIdentityKeyPair(), ensureDevice(), account, peer, outgoing)

    /** Checks the peer's signed handshake in the SDP against the device the server registered for it. */
    suspend fun verifyCall(exchange: CallKeyExchange, sdp: String, callId: Long): CallHandshake {
        // The device comes from the peer's SDP, and its identity from the server's record for that
        // call.
        val device = exchange.parse(sdp).device
        return exchange.verify(sdp, callId, raw.callIdentity(callId, device).result())
    }

    suspend fun registerPushToken(token: String) {
        // Registers the device first when it has no id yet.
        ensureDevice()
        raw.securePush(mapOf("token" to token)).result()
    }

    /** Encrypts a file with a fresh AES-GCM key, uploads the ciphertext and keeps the key for the message. */
    suspend fun upload(chatId: Long, uri: Uri, kind: String, contentType: String): MediaUploadResponse = mediaTransfers.run("upload:$uri") {
        // Reads the whole file into memory.
        val bytes = checkNotNull(context.contentResolver.openInputStream(uri)).use { it.readBytes() }
        // 32 random bytes give an AES-256 key, which is kept only in the media reference.
        val key = ByteArray(32).also(SecureRandom()::nextBytes)
        val part = MultipartBody.Part.createFormData("file", "media", cipher(Cipher.ENCRYPT_MODE, key, bytes).toRequestBody("application/octet-stream".toMediaType()))
        val reply = raw.secureUpload(chatId, part).result()
        // The object id comes from object_id, or from id when that is absent. The local id falls
        // back to the object id's hash when id is not a number.
        val ref = EncryptedMedia(checkNotNull(reply["object_id"] ?: reply["id"]), b64(key), kind, contentType, bytes.size.toLong())
        val id = reply["id"]?.toLongOrNull() ?: ref.object_id.hashCode().toLong()
        // The plaintext is kept at the path localUrl names, so the sender never has to download
        // its own upload.
        File(context.noBackupFilesDir, "secure-media-${ref.object_id}").writeBytes(bytes)
        store.put("media:$id", gson.toJson(ref).toByteArray())
        MediaUploadResponse(id, kind, contentType, bytes.size.toLong(), Instant.now().toString(), localUrl(ref))
    }

    /**
     * Upload and download share this path, keyed by the object id.
     */
    private fun localUrl(ref: EncryptedMedia) = Uri.fromFile(File(context.noBackupFilesDir, "secure-media-${ref.object_id}")).toString()

    /** The stored message with its media decrypted to local files, downloading what is missing. */
    suspend fun ensureMedia(messageId: Long): MessageDto {
        val uuid = store.uuid(messageId) ?: error("Сообщение недоступно")
        val message = checkNotNull(store.message(uuid))
        val media = text("content:$uuid")?.let { gson.fromJson(it, SecureContent::class.java).media }.orEmpty()
        // A message with no stored media reference comes back unchanged.
        if (media.isEmpty()) return message
        media.forEach { ensureMedia(it) }
        val urls = media.map(::localUrl)
        // Existing attachments keep their fields and take the local url. Missing ones are built
        // from the reference, with the object id's hash as their id.
        val items = urls.mapIndexed { i, url ->
            message.media_items.getOrNull(i)?.copy(url = url) ?: MediaAttachmentDto(media[i].object_id.hashCode().toLong(), media[i].kind, url, media[i].content_type, media[i].size_bytes)
        }
        return message.copy(media_url = urls.first(), media_items = items)
    }

    internal suspend fun downloadMedia(ref: EncryptedMedia, local: File) = mediaTransfers.run(ref.object_id) {
        // An existing file counts as complete, which the rename below keeps true.
        if (local.exists()) return@run
        val url = checkNotNull(raw.secureMedia(ref.object_id).result()["url"])
        // The bearer token is sent only when the session has one.
        val request = Request.Builder().url(url).apply { session.accessToken()?.let { header("Authorization", "Bearer $it") } }.build()
        val bytes = NetworkClients.download.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Ошибка ${response.code}")
            response.body!!.bytes()
        }
        // GCM checks the tag, so a wrong key or altered ciphertext throws before anything is
        // written.
        val plain = cipher(Cipher.DECRYPT_MODE, unb64(ref.key), bytes)
        // The data is written to .part and then renamed, so local never holds a partial file. A
        // failed rename throws.
        val partial = File(local.path + ".part").apply { writeBytes(plain) }
        check(partial.renameTo(local))
    }

    companion object {
        /**
         * One instance per account id, accessed only under this map's own lock.
         */
        private val instances = HashMap<Long, SecureMessages>()

        operator fun get(session: SessionStore): SecureMessages = synchronized(instances) {
            // Fails when the session has no account. Otherwise the first caller creates the
            // instance and later callers share it.
            val account = session.accountId() ?: error("Нет активного аккаунта")
            instances.getOrPut(account) { SecureMessages(session.appContext, session, account) }
        }

        /**
         * Removes and returns the instance, after which its current() is false.
         */
        fun take(account: Long): SecureMessages? = synchronized(instances) { instances.remove(account) }

        suspend fun release(account: Long) = releaseMessages(account)

        suspend fun destroy(session: SessionStore, account: Long) = destroyMessages(account, session)

        /** AES-256-GCM with the 12-byte nonce in front of the ciphertext. */
        private fun cipher(mode: Int, key: ByteArray, data: ByteArray): ByteArray {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // Encryption lets the cipher pick a fresh 12-byte nonce and returns the nonce, the
            // ciphertext and a 16-byte tag, so 100 bytes in give 128 bytes out. Decryption reads
            // the nonce from the first 12 bytes and checks a 128-bit tag on the rest.
            return if (mode == Cipher.ENCRYPT_MODE) {
                cipher.init(mode, SecretKeySpec(key, "AES"))
                cipher.iv + cipher.doFinal(data)
            } else {
                cipher.init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, data, 0, 12))
                cipher.doFinal(data, 12, data.size - 12)
            }
        }
    }
}
