/*
 * Describes one chat entry; every property but id has a default, so an entry given only an id is a
 * direct chat with empty strings, zero counts and null references.
 */
package com.ralronia.app.data

data class ChatDto(
    val id: Long,
    val created_at: String? = null,
    val peer: ChatPeerDto? = null,
    val last_message: MessageDto? = null,
    val unread_count: Int = 0,
    val kind: String = "direct",
    val title: String = "",
    val group_id: Long? = null,
    val member_count: Int = 0,
    val my_role: String = "member",
    val rights: CommunityRightsDto? = null,
    val online_count: Int = 0,
    val username: String = "",
    val public_url: String = "",
    val mention_count: Int = 0,
    val mention_message_id: Long? = null,
    val mention_notification_id: Long? = null,
    val verification: String = "",
) {
    /**
     * Community status depends only on group_id, not on kind.
     */
    val isCommunity: Boolean get() = group_id != null
}
