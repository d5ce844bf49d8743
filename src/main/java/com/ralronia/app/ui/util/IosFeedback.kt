package com.ralronia.app.ui.util

import android.os.VibrationEffect
import android.os.Vibrator
import com.ralronia.app.realtime.RealtimeManager

/** The feedback after a copy: one short haptic tick through the device's vibrator. */
object IosFeedback {
    fun copy() {
        RealtimeManager.appContext.getSystemService(Vibrator::class.java)
            ?.vibrate(VibrationEffect.createOneShot(10L, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
