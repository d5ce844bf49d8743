/*
 * Shared singleton handler with the (ChatDto) -> Unit click callback shape.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.ChatDto

internal object CommunityManagementChatClick : (ChatDto) -> Unit {
    override fun invoke(
        it: ChatDto
    ) {
    }
}
