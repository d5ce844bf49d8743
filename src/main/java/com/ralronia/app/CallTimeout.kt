package com.ralronia.app

import kotlinx.coroutines.delay

class CallTimeout(private val activity: CallActivity) {
    /**
     * One-shot check after 12 seconds; a call that ends later is left to CallStateWatcher.
     */
    suspend fun check() {
        // close the screen if no call has shown up after the wait
        delay(12000L)
        if (activity.vm.state.value.call == null) activity.finish()
    }
}
