package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.ralronia.app.data.CallKeyExchange
import com.ralronia.app.data.CallSignalEnvelope
import com.ralronia.app.data.CallUiState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.SessionStore
import com.ralronia.app.realtime.CallMediaService
import com.ralronia.app.realtime.RealtimeManager
import com.ralronia.app.realtime.RealtimeService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.webrtc.IceCandidate

class AppViewModel(application: Application) : AndroidViewModel(application) {
    @Volatile private var activeCallToken: String? = null
    private var pendingIncomingOffer: String? = null
    private var callKeyExchange: CallKeyExchange? = null
    private val app: Application = application
    private val sessionStore = SessionStore(application)
    private lateinit var api: RalroNiaApi
    private val pendingLocalIce = mutableListOf<IceCandidate>()
    private val pendingIncomingIce = mutableListOf<CallSignalEnvelope>()
    private val _state = MutableStateFlow(AppUiState())
    val state: StateFlow<AppUiState> = _state.asStateFlow()

    private suspend fun beginOutgoingCall(call: CallUiState) {
        val peer = call.peer ?: return cleanupCall("Получатель не найден")
        // A null token means the call was already ended, so only cleanup is left.
        val token = activeCallToken ?: return cleanupCall()
        _state.value = _state.value.copy(call = call.copy(status = "preparing"))
        val keys = try {
            SecureMessages.get(sessionStore).callKeys(
                peer.id,
                call.direction == "outgoing",
            )
        } catch (e: Exception) {
            return cleanupCall("Не удалось настроить сквозное шифрование: ${e.message}")
        }
        callKeyExchange = keys
        val prepared = withContext(Dispatchers.Default) {
            beginOutgoingCallPrepared(call)
        }
        if (!prepared) return cleanupCall("Не удалось подготовить WebRTC")

        CallMediaService.start(app, call.kind, peer.display_name.ifBlank { peer.username })
        getWebRtc().createOffer { offer ->
            sendCallOffer(token, peer, call, keys, offer)
        }
    }

    private suspend fun acceptIncomingCallNow(call: CallUiState) {
        val callId = call.callId ?: return cleanupCall()
        // The offer may not have arrived over realtime yet; ask the server for it.
        val offer = pendingIncomingOffer ?: run {
            // A network error or a pending call with another id counts as no offer.
            val pending = runCatching { api.pendingCall() }.getOrNull()
                ?.body()
                ?.takeIf { it.call_id == callId }
            pending?.sdp
        }
        if (offer == null) return cleanupCall("Не удалось получить данные входящего звонка. Повторите вызов")
        // The server lookup suspends, so the user may have hung up or another call may have
        // replaced this one meanwhile. Return quietly so the newer call is not torn down.
        if (_state.value.call?.callId != callId) return
        val token = activeCallToken ?: return cleanupCall()
        RealtimeService.clearIncomingNotification(app)
        RealtimeManager.clearPendingIncoming(callId)
        // Local candidates left over from an earlier call must not be sent with this answer.
        pendingLocalIce.clear()
        _state.value = _state.value.copy(call = call.copy(status = "connecting"))
        val keys = try {
            SecureMessages.get(sessionStore).callKeys(
                call.peer!!.id,
                call.direction == "outgoing",
            )
        } catch (e: Exception) {
            return cleanupCall("Не удалось настроить сквозное шифрование: ${e.message}")
        }
        callKeyExchange = keys
        // WebRTC setup runs off the main thread. The media service starts only once it has
        // succeeded.
        val prepared = withContext(Dispatchers.Default) {
            acceptIncomingCallPrepared(call)
        }
        if (!prepared) return cleanupCall("Не удалось подготовить WebRTC")

        CallMediaService.start(
            app,
            call.kind,
            call.peer?.display_name?.ifBlank { call.peer.username } ?: "Пользователь",
        )
        // Remote ICE that arrived before the peer connection existed is applied only now, after
        // preparation succeeded.
        pendingIncomingIce.forEach { ice ->
            getWebRtc().addRemoteIce(ice.candidate.orEmpty(), ice.sdp_mid, ice.sdp_mline_index)
        }
        pendingIncomingIce.clear()
        try {
            // The original offer is verified before any answer is sent, so a failed check ends the
            // call without answering.
            SecureMessages.get(sessionStore).verifyCall(keys, offer, callId)
        } catch (e: Exception) {
            return cleanupCall("Не удалось проверить сквозное шифрование: ${e.message}")
        }
        getWebRtc().acceptOffer(keys.strip(offer)) { answer ->
            sendCallAnswer(token, callId, keys, answer)
        }
    }
}
