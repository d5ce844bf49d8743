/*
 * Holds search results by category; each list defaults to empty.
 */
package com.ralronia.app.data

data class GlobalSearchResponse(
    val users: List<ChatPeerDto> = emptyList(),
    val messages: List<MessageDto> = emptyList(),
    val posts: List<PostDto> = emptyList(),
    val media: List<PostDto> = emptyList()
)
