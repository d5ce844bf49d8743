/*
 * Returns a click handler that passes the peer's username to the profile callback.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.ChatPeerDto

private fun openProfileClick(onOpenProfile: (String) -> Unit, u: ChatPeerDto): () -> Unit = { onOpenProfile(u.username) }
