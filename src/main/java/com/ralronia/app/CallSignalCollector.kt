/*
 * Passes each non-null call signal to the view model and then checks the action bus for a pending
 * answer on that call id. If one is found, it waits briefly, re-reads the call state and accepts
 * only a still-current incoming call whose permissions are already granted.
 */
package com.ralronia.app

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.ralronia.app.data.CallSignalEnvelope
import com.ralronia.app.realtime.CallActionBus
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class CallSignalCollector(private val model: AppViewModel) : FlowCollector<CallSignalEnvelope?> {
    override suspend fun emit(value: CallSignalEnvelope?) {
    if (value != null) {
        model.handleCallEvent(value)
    }
    val answeredCallId = value?.call_id
    if (answeredCallId != null && CallActionBus.consumeAnswer(answeredCallId)) {
        // Let the call state settle before auto-answering.
        delay(120)
        val current = model._state.value.call
        if (current != null && current.callId == answeredCallId && current.direction == "incoming") {
            val audioGranted = ContextCompat.checkSelfPermission(
                model.app,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
            // Camera permission counts only for video calls; any other kind treats it as granted.
            val videoGranted = current.kind != "video" || ContextCompat.checkSelfPermission(
                model.app,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
            // If a permission is missing, no answer is started from here.
            if (audioGranted && videoGranted) {
                model.onCallPermissionsGranted()
            }
        }
    }
    }
}
