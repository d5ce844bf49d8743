/*
 * Sets the recorded older-page request back to null when a load reports hasMore as false; true
 * leaves the record as it is.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatScreenClearOlderPageRequest(
    private val olderPageRequestedForDelegate: MutableState<Long?>
) : (Boolean) -> Unit {
    override fun invoke(hasMore: Boolean) {
        if (!hasMore) olderPageRequestedForDelegate.value = null
    }
}
