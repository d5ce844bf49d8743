package com.ralronia.app.realtime

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Keeps the process, and with it the realtime sockets, alive while the app is in the background.
 * It runs only without push delivery, when the sockets are the only channel. While the app is not
 * in the foreground, an incoming call that reaches RealtimeManager rings through
 * IncomingCallService.
 */
class RealtimeService : Service() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun onCreate() {
        super.onCreate()
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
            NotificationChannel(CHANNEL, "Фоновое соединение", NotificationManager.IMPORTANCE_MIN),
        )
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_notify_sync_noanim)
            .setContentTitle("Соединение активно")
            .setOngoing(true)
            .build()
        // API 34 and later require a foreground service type.
        if (Build.VERSION.SDK_INT >= 34) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING)
        } else startForeground(NOTIFICATION_ID, notification)
        RealtimeManager.init(applicationContext)
        scope.launch {
            RealtimeManager.pendingIncomingCall.collect { call ->
                if (call != null && !RealtimeManager.isAppForeground()) IncomingCallService.start(this@RealtimeService, call)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val CHANNEL = "lynx_realtime"
        private const val NOTIFICATION_ID = 7001

        fun start(context: Context) {
            // With push delivery the server wakes the app, so no service is kept running.
            if (PushToken.firebaseAvailable(context)) return
            ContextCompat.startForegroundService(context, Intent(context, RealtimeService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, RealtimeService::class.java))
        }

        fun clearIncomingNotification(context: Context) = LynxNotifications.clearIncoming(context)
    }
}
