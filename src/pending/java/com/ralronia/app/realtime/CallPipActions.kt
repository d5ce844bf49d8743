package com.ralronia.app.realtime

import android.app.Activity
import android.app.PendingIntent
import android.app.RemoteAction
import android.content.Intent
import android.graphics.drawable.Icon

/** The picture-in-picture actions of a call: microphone on/off and hang up, handled by CallPipReceiver. */
object CallPipActions {
    fun create(activity: Activity): List<RemoteAction> = listOf(
        action(activity, CallPipReceiver.ACTION_MUTE, android.R.drawable.ic_lock_silent_mode, "Микрофон", 0),
        action(activity, CallPipReceiver.ACTION_HANG_UP, android.R.drawable.ic_menu_close_clear_cancel, "Завершить", 1),
    )

    private fun action(activity: Activity, action: String, icon: Int, title: String, requestCode: Int): RemoteAction {
        val intent = Intent(activity, CallPipReceiver::class.java).setAction(action)
        val pending = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        return RemoteAction(Icon.createWithResource(activity, icon), title, title, pending)
    }
}
