package com.ralronia.app.realtime

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ralronia.app.RalroNiaApplication

/** Applies a call's picture-in-picture action to the call in the app's view model. */
class CallPipReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val model = (context.applicationContext as RalroNiaApplication).appViewModel
        when (intent.action) {
            ACTION_MUTE -> model.toggleCallMute()
            ACTION_HANG_UP -> model.endCall()
        }
    }

    companion object {
        const val ACTION_MUTE = "com.ralronia.app.CALL_PIP_MUTE"
        const val ACTION_HANG_UP = "com.ralronia.app.CALL_PIP_HANG_UP"
    }
}
