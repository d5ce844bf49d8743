/*
 * Rings for an incoming call as a foreground service, driven by a call event serialized into the
 * start intent. Each new call id cancels the previous ringing job, posts the incoming-call
 * notification in the foreground and keeps the realtime connection open under the "ringing-call"
 * owner key. A coroutine then confirms the call with the server, refreshes the notification with
 * the caller's avatar, and after the wait clears the call and stops the service. onDestroy
 * releases the owner key and cancels every coroutine.
 */
package com.ralronia.app.realtime

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat
import coil.Coil
import coil.request.ImageRequest
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.CallSignalEnvelope
import com.ralronia.app.data.LynxJson
import com.ralronia.app.data.NotificationPrefs
import com.ralronia.app.data.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class IncomingCallService : Service() {
    /**
     * SupervisorJob keeps a failure in one child, such as the avatar refresh, from cancelling the
     * ringing job.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Id of the call now ringing; stays 0 until the first valid event arrives.
     */
    private var callId = 0L
    private var ringingJob: Job? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val event = intent?.getStringExtra(EXTRA_EVENT)
            ?.let { LynxJson.gson.fromJson(it, CallSignalEnvelope::class.java) }
            ?: run { stopSelf(); return START_NOT_STICKY }
        val id = event.call_id ?: run { stopSelf(); return START_NOT_STICKY }
        // A repeated start for the same call leaves the running job untouched.
        if (callId == id) return START_NOT_STICKY
        if (LynxNotifications.isClosed(this, id)) {
            // The service stops only if no other call is still ringing; a live job for another id
            // keeps it running.
            if (ringingJob?.isActive != true) stopSelf()
            return START_NOT_STICKY
        }
        // Cancelling here also skips the old job's clearCall and stopSelf, so it cannot tear down
        // the new call.
        ringingJob?.cancel()
        callId = id
        val notification = LynxNotifications.incomingNotification(this, event)
        // From API 34 the foreground service type is passed explicitly.
        if (Build.VERSION.SDK_INT >= 34) {
            startForeground(
                7002,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE,
            )
        } else startForeground(7002, notification)
        RealtimeManager.init(applicationContext)
        RealtimeManager.setBackgroundOwner("ringing-call", true)
        RealtimeManager.start()
        ringingJob = scope.launch {
            // Any exception or the 8 second timeout yields null, which fails the id check below.
            val pending = withTimeoutOrNull(8_000) {
                runCatching {
                    ApiFactory.createRaw(SessionStore(applicationContext)).pendingCall().body()
                }.getOrNull()
            }
            // If the server reports a different or no pending call, for example 41 while ringing
            // 42, the notification is cleared at once.
            if (pending?.call_id == id) {
                RealtimeManager.receiveIncoming(pending)
                // Refresh the notification with the caller's avatar once it has loaded
                scope.launch {
                    val url = pending.caller?.avatar_url.orEmpty()
                    if (!url.startsWith("https://")) return@launch
                    val avatar = withContext(Dispatchers.IO) {
                        runCatching {
                            Coil.imageLoader(this@IncomingCallService).execute(
                                ImageRequest.Builder(this@IncomingCallService)
                                    .data(url)
                                    .allowHardware(false)
                                    .build(),
                            ).drawable?.let { (it as? BitmapDrawable)?.bitmap }
                        }.getOrNull()
                    }
                    // The avatar can arrive after the call was replaced or closed, so both are
                    // checked again before reposting under id 7002.
                    if (avatar != null && callId == id && !LynxNotifications.isClosed(this@IncomingCallService, id)) {
                        getSystemService(NOTIFICATION_SERVICE)
                            .let { it as NotificationManager }
                            .notify(
                                7002,
                                LynxNotifications.incomingNotification(this@IncomingCallService, pending, avatar),
                            )
                    }
                }
                // Keep ringing for at most 90 seconds
                delay(90_000)
            }
            // Reached after the 90 second wait or after a failed confirmation.
            LynxNotifications.clearCall(applicationContext, id)
            stopSelf()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        RealtimeManager.setBackgroundOwner("ringing-call", false)
        // Cancels the ringing job and any avatar load still running.
        scope.cancel()
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val EXTRA_EVENT = "event"

        fun start(context: Context, event: CallSignalEnvelope) {
            // With "Звонки" off on the notifications page, a call in the background doesn't ring.
            if (!NotificationPrefs.enabled(context, NotificationPrefs.CALLS)) return
            val intent = Intent(context, IncomingCallService::class.java)
                .putExtra(EXTRA_EVENT, LynxJson.gson.toJson(event))
            // If the foreground start throws, an ordinary incoming notification is posted instead,
            // with no service.
            if (runCatching { ContextCompat.startForegroundService(context, intent) }.isFailure) {
                LynxNotifications.incoming(context, event)
            }
        }
    }
}
