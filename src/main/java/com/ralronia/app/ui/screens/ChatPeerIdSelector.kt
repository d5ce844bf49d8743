/*
 * Function object mapping a chat peer DTO to its id.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.ChatPeerDto

/**
 * Selects a peer's id.
 */
internal object ChatPeerIdSelector : (ChatPeerDto) -> Long {
    override fun invoke(dto: ChatPeerDto) = dto.id
}
