package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.CallFinishRequest
import com.ralronia.app.data.CallKeyExchange
import com.ralronia.app.data.CallSignalEnvelope
import com.ralronia.app.data.CallUiState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.SessionStore
import com.ralronia.app.realtime.RealtimeManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.webrtc.IceCandidate
import java.util.LinkedHashSet
import java.util.UUID

class AppViewModel(app: Application) : AndroidViewModel(app) {
    lateinit var api: RalroNiaApi

    val sessionStore = SessionStore(app)
    lateinit var _state: MutableStateFlow<AppUiState>
    val state: StateFlow<AppUiState> get() = _state

    private var callKeyExchange: CallKeyExchange? = null

    private var pendingIncomingOffer: String? = null

    val pendingLocalIce = mutableListOf<IceCandidate>()
    private val pendingIncomingIce = mutableListOf<CallSignalEnvelope>()

    /** Идемпотентность сигналов: (call_id, signal.id), чтобы один сигнал не применился дважды. */
    private val receivedSignalIds = LinkedHashSet<Pair<Long?, Long>>()

    /** Наибольший signal.id активного вызова — курсор для поллинга сигналов. */
    @Volatile private var lastCallSignalId: Long = 0L

    @Volatile private var activeCallToken: String? = null
    /** Отменяемый дедлайн установки вызова. */
    private var callSetupWatchdog: Job? = null

    fun handleCallEvent(event: CallSignalEnvelope) {
        // Дедупликация сигналов по (call_id, signal.id).
        if (isDuplicateCallEvent(event)) return
        // Events without signal_id skip this dedup and never move the poll cursor.
        event.signal_id?.let { sid ->
            val key = event.call_id to sid
            if (!receivedSignalIds.add(key)) return
            // LinkedHashSet keeps insertion order, so first() is the oldest key; evicting one per
            // insert caps the set at 2048 entries, after which a very old signal could be applied
            // again.
            if (receivedSignalIds.size > 2048) receivedSignalIds.remove(receivedSignalIds.first())
            // Курсор только для активного вызова.
            if (event.call_id == _state.value.call?.callId) {
                // maxOf keeps the cursor from moving backwards when signals arrive out of order.
                lastCallSignalId = maxOf(lastCallSignalId, sid)
            }
        }
        when (event.type) {
            "call.incoming" -> {
                val id = event.call_id ?: return
                // Повторное объявление того же вызова: обновляем только offer.
                if (_state.value.call?.callId == id) {
                    // A blank or missing sdp keeps the previously stored offer.
                    event.sdp?.takeIf { it.isNotBlank() }?.let { pendingIncomingOffer = it }
                    return
                }
                if (_state.value.call != null) {
                    // Уже идёт другой звонок — отклоняем новый входящий.
                    if (_state.value.call?.callId != id) {
                        // The new call is declined in the background and any failure is ignored;
                        // the current call stays as it is.
                        RealtimeManager.clearPendingIncoming(id)
                        viewModelScope.launch {
                            runCatching {
                                api.finishCallHttp(
                                    id,
                                    CallFinishRequest("decline"),
                                )
                            }
                        }
                    }
                    return
                }
                // Each accepted incoming call gets a fresh token.
                activeCallToken = UUID.randomUUID().toString()
                pendingIncomingOffer = event.sdp
                // Buffers from a previous call must not leak ICE candidates into this one.
                pendingLocalIce.clear(); pendingIncomingIce.clear()
                _state.value = _state.value.copy(call = CallUiState(
                    id,
                    event.caller,
                    if (event.kind == "video") "video" else "audio",
                    "incoming",
                    "ringing",
                    speakerOn = event.kind == "video",
                    cameraOn = event.kind == "video",
                ))
                startCallSignalPoll(id)
            }
            "ready" -> _state.value = _state.value.copy(setupRequired = true)
            "error" -> if (_state.value.call == null) {
                // During a call, channel errors are not shown to the user.
                setMessage(event.detail ?: "Ошибка канала сигналинга")
            }

            "call.waiting_peer" -> {
                // Собеседник переподключается — вызов снова в ringing, пользователю показываем статус.
                val call = _state.value.call ?: return
                _state.value = _state.value.copy(
                    message = event.detail ?: "Собеседник переподключается…",
                    call = call.copy(phase = "ringing"),
                )
            }
            "call.unavailable" -> {
                val call = _state.value.call ?: return
                // A missing call_id is taken to mean the current call.
                if (event.call_id != null && event.call_id != call.callId) return
                cleanupCall(event.detail ?: "Пользователь недоступен")
            }
            "call.ringing" -> {
                // Дедлайн установки вызова снимается до любых early-return.
                callSetupWatchdog?.cancel()
                val call = _state.value.call ?: return
                val id = event.call_id ?: return
                _state.value = _state.value.copy(
                    call = call.copy(callId = id, peer = event.peer ?: call.peer, phase = "ringing"),
                )
                startCallSignalPoll(id)
                // Local candidates gathered before the call id was known are sent only now that it
                // is.
                flushLocalIce(id)
            }
            "call.accepted" -> {
                val call = _state.value.call ?: return
                if (event.call_id != null && call.callId != event.call_id) return
                // An accept without an answer is ignored, and the setup deadline keeps running.
                val sdpAnswer = event.sdp ?: return
                callSetupWatchdog?.cancel()
                _state.value = _state.value.copy(call = call.copy(phase = "connecting"))
                viewModelScope.launch {
                    try {
                        val exchange = callKeyExchange ?: error("Required value was null.")
                        val id = call.callId ?: error("Required value was null.")
                        SecureMessages.get(sessionStore).verifyCall(exchange, sdpAnswer, id)
                        // Пока шла проверка, звонок мог завершиться или смениться: ключи и answer
                        // применяются только к тому же вызову и тому же обмену ключами.
                        val current = _state.value.call ?: return@launch
                        // An identity check, not equals: a newer exchange object for the same call
                        // must not receive keys verified against the old one.
                        if (current.callId != id || callKeyExchange !== exchange) return@launch
                        // Media keys go in before the answer is applied, so no media flows
                        // unencrypted; a false result throws into the catch below and ends the
                        // call.
                        if (!getWebRtc().installCallKeys(exchange.keys(id))) {
                            error("Не удалось включить шифрование медиа")
                        }
                        _state.value = _state.value.copy(
                            call = _state.value.call?.copy(emoji = exchange.emoji),
                        )
                        // The answer is applied only after strip, never as received.
                        getWebRtc().applyAnswer(exchange.strip(sdpAnswer))
                        scheduleRelayFallback(id)
                    } catch (e: Exception) {
                        cleanupCall("Не удалось проверить сквозное шифрование: ${e.message}")
                    }
                }
            }
            "webrtc.ice" -> {
                val call = _state.value.call ?: return
                if (event.call_id != call.callId) return
                // Входящий в ringing: remote description ещё не установлен — кандидатов откладываем.
                if (call.direction == "incoming" && call.phase == "ringing") {
                    // These are replayed once the offer is applied, after the user answers.
                    pendingIncomingIce.add(event)
                } else {
                    // A missing candidate is passed on as an empty string.
                    getWebRtc().addRemoteIce(event.candidate ?: "", event.sdp_mid, event.sdp_mline_index)
                }
            }
            // Собеседник запросил ICE-рестарт — отвечаем на его offer.
            "webrtc.restart" -> {
                val call = _state.value.call ?: return
                val id = event.call_id ?: return
                if (call.callId != id) return
                val offer = event.sdp ?: return
                // The answer arrives in a callback and is sent from a coroutine.
                getWebRtc().acceptOffer(offer) { answer ->
                    viewModelScope.launch { applyRestartAnswer(id, answer) }
                }
            }
            // Answer на наш ICE-рестарт.
            "webrtc.restart.answer" -> {
                if (event.call_id != _state.value.call?.callId) return
                val answer = event.sdp ?: return
                getWebRtc().applyAnswer(answer)
            }
            "call.ended", "call.ended.local" -> {
                val call = _state.value.call ?: return
                // A missing call_id ends whatever call is active.
                if (event.call_id != null && event.call_id != call.callId) return
                event.call_id?.let { RealtimeManager.clearPendingIncoming(it) }
                viewModelScope.launch {
                    runCatching { SecureMessages.get(sessionStore).connected() }
                }
                // Перечитываем последнюю страницу истории активного чата.
                _state.value.activeChat?.let { chat ->
                    val chatId = chat.id
                    viewModelScope.launch {
                        // Network errors and non-2xx responses leave the history unchanged.
                        runCatching { api.chatMessages(chatId) }.getOrNull()
                            ?.takeIf { it.isSuccessful }
                            ?.body()
                            ?.let { page ->
                                // Вливаем страницу, только если пользователь всё ещё в том же чате.
                                val chat = _state.value.activeChat
                                if (chat != null && chat.id == chatId) {
                                    _state.value = _state.value.copy(
                                        messages = mergeChatHistory(chatId, page, latestPage = true),
                                    )
                                }
                            }
                    }
                }
                // Reasons other than these three end the call without a message.
                val terminalMessage = when (event.reason) {
                    "missed" -> "Пропущенный звонок"
                    "declined" -> "Звонок отклонён"
                    "cancelled" -> "Звонок отменён"
                    else -> null
                }
                cleanupCall(terminalMessage)
            }
        }
    }

}
