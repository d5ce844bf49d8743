/*
 * Forwards each new Boolean unchanged to setPrivateChannel, updating the shared privateChannel
 * state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DiscoverPrivateChannelUpdate(
    private val privateChannel: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = setPrivateChannel(privateChannel, value)
}
