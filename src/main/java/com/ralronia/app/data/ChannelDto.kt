/*
 * Channel record with its owner, subscriber count and the caller's subscription and ownership
 * flags; only id, slug and title lack defaults.
 */
package com.ralronia.app.data

data class ChannelDto(
    val id: Long,
    val slug: String,
    val title: String,
    val description: String = "",
    val is_private: Boolean = false,
    val comments_enabled: Boolean = true,
    val created_at: String? = null,
    val owner: ChatPeerDto? = null,
    val subscribers: Int = 0,
    val subscribed_by_me: Boolean = false,
    val owned_by_me: Boolean = false,
    val verification: String = "",
)
