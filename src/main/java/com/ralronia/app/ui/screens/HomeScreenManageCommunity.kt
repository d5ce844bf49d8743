/*
 * Callback bound to one chat that, when invoked, stores that chat as the managed community through
 * setCommunityManagement.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.ChatDto

private class HomeScreenManageCommunity(
    private val active: ChatDto,
    private val communityManagement: MutableState<ChatDto?>
) : () -> Unit {
    override fun invoke() {
        setCommunityManagement(communityManagement, active)
    }
}
