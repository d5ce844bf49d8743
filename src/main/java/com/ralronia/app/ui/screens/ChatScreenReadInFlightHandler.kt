/*
 * Finishes a read request: on success it adds the stored ids to the acknowledged set, and in every
 * case it clears the in-flight flag.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatScreenReadInFlightHandler(
    private val stored: List<Long>,
    private val acknowledgedDelegate: MutableState<Set<Long>>,
    private val readInFlightDelegate: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(read: Boolean) {
        if (read) acknowledgedDelegate.value = acknowledgedDelegate.value + stored
        readInFlightDelegate.value = false
    }
}
