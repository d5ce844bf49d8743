/*
 * Closes the call activity once a seen call ends; hadCall remembers that a call existed, so a null
 * call before any call arrives leaves the screen open.
 */
package com.ralronia.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class CallStateWatcher(
    private val activity: CallActivity,
    private val state: State<AppUiState>,
    private val hadCall: MutableState<Boolean>,
) {
    suspend fun check() {
        if (state.value.call != null) {
            hadCall.value = true
        } else if (hadCall.value) {
            activity.callLockscreen(false)
            activity.finish()
        }
    }
}
