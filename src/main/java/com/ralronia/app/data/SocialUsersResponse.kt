/*
 * Wraps a list of chat peers with a visibility flag that defaults to true.
 */
package com.ralronia.app.data

data class SocialUsersResponse(
    val visible: Boolean = true,
    val items: List<ChatPeerDto> = emptyList(),
)
