/*
 * Waits two minutes, then stops the activity from showing over the lock screen or turning the
 * screen on.
 */
package com.ralronia.app

import android.os.Build
import android.view.WindowManager
import kotlinx.coroutines.delay

private suspend fun MainActivity.resetLockscreenMode() {
    delay(120_000)
    // API 27 and later use the activity setters; older versions clear the equivalent deprecated
    // window flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        setShowWhenLocked(false)
        setTurnScreenOn(false)
    } else {
        @Suppress("DEPRECATION")
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
    }
}
