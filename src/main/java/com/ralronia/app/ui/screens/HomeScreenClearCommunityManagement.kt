/*
 * Callback that resets the managed community state to null through setCommunityManagement each
 * time it is invoked.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.ChatDto

internal class HomeScreenClearCommunityManagement(
    private val communityManagement: MutableState<ChatDto?>
) : () -> Unit {
    override fun invoke() {
        setCommunityManagement(communityManagement, null)
    }
}
