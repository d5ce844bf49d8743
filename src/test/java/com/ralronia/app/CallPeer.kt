package com.ralronia.app

import android.content.Context
import android.os.Looper
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ralronia.app.data.CallIdentity
import com.ralronia.app.data.CallKeyExchange
import com.ralronia.app.data.LynxJson
import com.ralronia.app.data.SecureProtocol
import com.ralronia.app.data.SecureStore
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.WebRtcClient
import com.ralronia.app.realtime.RealtimeManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import java.time.Duration

/**
 * Runs the main looper until [done], moving its clock on as a device's would, so that the app's
 * delays (the call's signal poll, reconnects) run while the test waits.
 */
fun awaitMain(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/**
 * RealtimeManager outlives Robolectric's Application of each test and keeps the session store of
 * the first one: hand it this test's session and reconnect, as one process would have it.
 */
fun shareSessionWithRealtime(session: SessionStore) {
    RealtimeManager.stop()
    RealtimeManager.sessionStore.save(session.accessToken()!!, session.refreshToken()!!)
    RealtimeManager.start()
}

/**
 * The other user of a call, driven as that user's app drives it: an account on the stub server
 * with its own secure device (the app's SecureStore and SecureProtocol), its own WebRtcClient on
 * the WebRTC stand-in, the call's signed E2EE handshake (CallKeyExchange) and the call routes over
 * HTTP, with [poll] reading its signals.
 */
class CallPeer(private val url: String, context: Context, val username: String) : WebRtcClient.Listener {
    private val http = OkHttpClient()
    private val gson = LynxJson.gson
    private val store = SecureStore(context, "peer-$username")
    var token = ""
        private set
    val id: Long
    private val device: String
    val webRtc = WebRtcClient(context, this)
    var callId = 0L
        private set
    private var exchange: CallKeyExchange? = null
    private var cursor = 0L
    private val unsentIce = mutableListOf<IceCandidate>()
    val iceStates = mutableListOf<PeerConnection.IceConnectionState>()
    val ended = mutableListOf<String>()
    val errors = mutableListOf<String>()

    init {
        val auth = request("POST", "auth/register", mapOf("username" to username, "password" to "password123", "display_name" to username)).asJsonObject
        token = auth["access_token"].asString
        id = auth["user"].asJsonObject["id"].asLong
        device = request("PUT", "secure/device", SecureProtocol(store).bundle()).asJsonObject["device_id"].asString
    }

    fun request(method: String, path: String, body: Any? = null): JsonElement {
        val payload = body?.let { gson.toJson(it).toRequestBody("application/json".toMediaType()) }
        val builder = Request.Builder().url(url + path).method(method, payload)
        if (token.isNotEmpty()) builder.header("Authorization", "Bearer $token")
        return http.newCall(builder.build()).execute().use {
            val text = it.body!!.string()
            check(it.isSuccessful) { "$method $path: ${it.code} $text" }
            gson.fromJson(text, JsonElement::class.java) ?: JsonObject()
        }
    }

    private fun identity(device: String) =
        gson.fromJson(request("GET", "secure/calls/$callId/identity/$device"), CallIdentity::class.java)

    /** Calls [calleeId] as its app does: a signed offer to calls/start. */
    fun call(calleeId: Long, kind: String) {
        val keys = CallKeyExchange(store.getIdentityKeyPair(), device, id, calleeId, outgoing = true).also { exchange = it }
        check(webRtc.prepare(kind, id, calleeId))
        var offer: String? = null
        webRtc.createOffer { offer = it }
        awaitMain("offer") { offer != null }
        val ringing = request("POST", "calls/start", mapOf("to_user_id" to calleeId, "kind" to kind, "sdp" to keys.sign(offer!!))).asJsonObject
        callId = ringing["call_id"].asLong
        unsentIce.toList().also { unsentIce.clear() }.forEach(::onLocalIce)
    }

    /** The pending incoming call's offer, once the server holds one for this user. */
    fun awaitIncoming(): JsonObject {
        var pending: JsonElement? = null
        awaitMain("incoming call") { pending = request("GET", "calls/pending"); pending!!.isJsonObject && pending!!.asJsonObject.has("call_id") }
        return pending!!.asJsonObject.also { callId = it["call_id"].asLong }
    }

    /** Answers the pending call: checks the caller's handshake, answers on the stand-in and signs the answer. */
    fun answer() {
        val incoming = awaitIncoming()
        val callerId = incoming["user_id"].asLong
        val offer = incoming["sdp"].asString
        val keys = CallKeyExchange(store.getIdentityKeyPair(), device, id, callerId, outgoing = false).also { exchange = it }
        keys.verify(offer, callId, identity(keys.parse(offer).device))
        check(webRtc.prepare(incoming["kind"].asString, id, callerId))
        var answered = false
        webRtc.acceptOffer(keys.strip(offer)) { answer ->
            request("POST", "calls/$callId/accept", mapOf("sdp" to keys.sign(answer, callId)))
            check(webRtc.installCallKeys(keys.keys(callId)))
            answered = true
        }
        awaitMain("answer sent") { answered }
    }

    fun finish(action: String) = request("POST", "calls/$callId/finish", mapOf("action" to action))

    /** Reads this user's new signals of the call: the answer to its offer, ICE and the call's end. */
    fun poll() {
        if (callId == 0L) return
        request("GET", "calls/$callId/signals?after_id=$cursor").asJsonArray.map { it.asJsonObject }.forEach { signal ->
            cursor = signal["signal_id"].asLong
            val text = { name: String -> signal[name]?.takeIf { !it.isJsonNull }?.asString }
            when (signal["type"].asString) {
                "webrtc.ice" -> webRtc.addRemoteIce(text("candidate").orEmpty(), text("sdp_mid"), signal["sdp_mline_index"]?.takeIf { !it.isJsonNull }?.asInt)
                "call.accepted" -> {
                    val keys = checkNotNull(exchange)
                    val answer = text("sdp")!!
                    keys.verify(answer, callId, identity(keys.parse(answer).device))
                    check(webRtc.installCallKeys(keys.keys(callId)))
                    webRtc.applyAnswer(keys.strip(answer))
                }
                "call.ended" -> ended += text("reason").orEmpty()
            }
        }
    }

    val connected get() = iceStates.lastOrNull() == PeerConnection.IceConnectionState.CONNECTED

    override fun onLocalIce(candidate: IceCandidate) {
        if (callId == 0L) unsentIce += candidate
        else request("POST", "calls/$callId/signals", mapOf("type" to "webrtc.ice", "candidate" to candidate.sdp, "sdp_mid" to candidate.sdpMid, "sdp_mline_index" to candidate.sdpMLineIndex))
    }

    override fun onConnectionState(state: PeerConnection.IceConnectionState) { iceStates += state }

    override fun onError(message: String) { errors += message }
}
