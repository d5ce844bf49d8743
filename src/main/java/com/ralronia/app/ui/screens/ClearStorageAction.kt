/*
 * Clears stored media of fixed kinds as a no-argument callback: it closes the confirmation, flags
 * scanning, then in a coroutine reports the freed bytes or an error message.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.ralronia.app.data.DataStorage
import com.ralronia.app.data.MediaKind
import com.ralronia.app.data.clear

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ClearStorageAction(
    private val scope: CoroutineScope,
    private val clearConfirm: MutableState<Set<MediaKind?>?>,
    private val scanning: MutableState<Boolean?>,
    private val kinds: Set<MediaKind>,
    private val clearedBytes: MutableState<Long?>,
    private val revision: MutableIntState,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        clearConfirm.value = null
        // Set before the launch so progress shows at once; the finally block resets it however the
        // coroutine ends.
        scanning.value = true
        scope.launch {
            try {
                val freed = DataStorage.clear(kinds)
                clearedBytes.value = freed
                revision.intValue = revision.intValue + 1
            } catch (e: CancellationException) {
                // Rethrown so that cancelling scope stops the coroutine rather than showing up as
                // an error.
                throw e
            } catch (e: Exception) {
                error.value = e.message
            } finally {
                scanning.value = false
            }
        }
    }
}
