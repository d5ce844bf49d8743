package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.CallFinishRequest
import com.ralronia.app.data.CallSignalEnvelope
import com.ralronia.app.data.CallUiState
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.IceServerDto
import com.ralronia.app.realtime.RealtimeManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.webrtc.IceCandidate
import java.util.UUID

class AppViewModel(application: Application) : AndroidViewModel(application) {
  private lateinit var api: RalroNiaApi
  private val _state = MutableStateFlow(AppUiState())
  val state: StateFlow<AppUiState> = _state
  private var pendingIncomingOffer: String? = null
  private val pendingLocalIce = mutableListOf<IceCandidate>()
  @Volatile private var activeCallToken: String? = null
  private val pendingIncomingIce = mutableListOf<CallSignalEnvelope>()
  private var cachedIceServers: List<IceServerDto> = emptyList()
  private var cachedTurnEnabled: Boolean = false
  private var iceConfigFetchedAt: Long = 0L
  @Volatile private var relayFallbackActive: Boolean = false
  private var callPermissionJob: Job? = null
  private val receivedSignalIds = LinkedHashSet<Pair<Long, Long>>()
  @Volatile private var lastCallSignalId = 0L

  fun startCall(peer: ChatPeerDto, kind: String) {
    val current = _state.value.call
    // Only one call at a time. The check runs before the coroutine starts.
    if (current != null) {
      setMessage("Уже есть активный звонок")
      return
    }

    viewModelScope.launch {
      RealtimeManager.ensureConnected()
      val ready = configureIce(forceRelay = false)
      if (!ready) {
        setMessage("Не удалось получить настройки связи. Проверь интернет и повтори")
        return@launch
      }

      // Any kind other than "video" is treated as audio.
      val callKind = if (kind == "video") "video" else "audio"
      // A fresh token and cleared buffers keep signals and ICE from an earlier call out of this
      // one.
      activeCallToken = UUID.randomUUID().toString()
      pendingIncomingOffer = null
      pendingLocalIce.clear()
      pendingIncomingIce.clear()
      lastCallSignalId = 0L
      receivedSignalIds.clear()

      _state.value = _state.value.copy(
        call = CallUiState(
          peer = peer,
          kind = callKind,
          direction = "outgoing",
          phase = "permission",
          muted = false,
          cameraEnabled = callKind == "video",
          speakerOn = callKind == "video",
        ),
      )
    }
  }

  fun onCallPermissionsGranted() {
    // Repeated grant callbacks are ignored while a permission job is still running.
    if (callPermissionJob?.isActive == true) return
    val call = _state.value.call ?: return

    callPermissionJob = viewModelScope.launch {
      val ready = configureIce(forceRelay = false)
      if (!ready) {
        val current = _state.value.call
        if (current == null) {
          cleanupCall("Не удалось получить настройки связи")
          return@launch
        }
        val callId = current.callId
        if (callId == null) {
          cleanupCall("Не удалось получить настройки связи")
          return@launch
        }
        // Best effort: a failed finish request must not block local cleanup.
        runCatching {
          api.finishCallHttp(
            callId,
            CallFinishRequest(reason = if (current.direction == "incoming") "decline" else "cancel"),
          )
        }
        cleanupCall("Не удалось получить настройки связи")
        return@launch
      }

      val current = _state.value.call
      // configureIce suspends, so the call may have ended or been replaced meanwhile. Go on only
      // if the same call is still current.
      if (current?.callId != call.callId) return@launch
      if (_state.value.call?.direction != call.direction) return@launch

      // Phase is read from the snapshot taken before the suspend.
      if (call.direction == "outgoing" && call.phase == "permission") beginOutgoingCall(call)
      else if (call.direction == "incoming" && call.phase == "ringing") acceptIncomingCallNow(call)
    }
  }

  fun onCallPermissionsDenied() {
    val call = _state.value.call ?: return

    // The server is told asynchronously, and local cleanup does not wait for it.
    call.callId?.let { callId ->
      viewModelScope.launch {
        runCatching {
          api.finishCallHttp(callId, CallFinishRequest(reason = if (call.direction == "incoming") "decline" else "cancel"))
        }
      }
    }

    cleanupCall("Для звонка нужен доступ к микрофону${if (call.kind == "video") " и камере" else ""}")
  }

  private suspend fun configureIce(forceRelay: Boolean = false): Boolean {
    val now = System.currentTimeMillis()
    // Кэшируем ICE на 10 минут
    val needRefresh = cachedIceServers.isEmpty() || now - iceConfigFetchedAt >= 10 * 60_000L
    if (needRefresh) {
      try {
        val response = api.callConfig()
        if (response.isSuccessful) {
          val body = response.body()
          val servers = body?.ice_servers.orEmpty()
          // НЕ кэшируем пустоту: подождём и попросим снова на следующем вызове.
          if (servers.any { s -> s.urls.any { it.isNotBlank() } }) {
            // The timestamp advances only on a usable response, so an empty or failed fetch is
            // retried on the next call.
            cachedIceServers = body?.ice_servers.orEmpty()
            cachedTurnEnabled = body?.turn_enabled ?: false
            iceConfigFetchedAt = now
          }
        }
      } catch (e: Exception) {
        // Сервер недоступен — используем кэш
      }
    }

    // Without any cached servers the call cannot be set up.
    if (cachedIceServers.isEmpty()) return false
    // relay принудительно — только если сервер сообщил turn_enabled=true
    // И в списке есть хоть один turn-сервер.
    val hasTurn = cachedIceServers.any { sItem ->
      sItem.urls.any { url ->
        url.startsWith("turn:", ignoreCase = true) || url.startsWith("turns:", ignoreCase = true)
      }
    }
    // Relay-only mode needs all three: the caller's request, the server flag, and a turn:/turns:
    // URL.
    val relay = forceRelay && cachedTurnEnabled && hasTurn
    relayFallbackActive = relay
    webRtc.setIceConfig(cachedIceServers, relay)
    // Only lists with a non-blank URL are ever cached, so this is true whenever the list is
    // non-empty.
    return cachedIceServers.any { s -> s.urls.any { it.isNotBlank() } }
  }

}
