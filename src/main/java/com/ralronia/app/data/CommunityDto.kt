/*
 * Carries one community's data with a default for every field but id, and turns it into a ChatDto
 * through chat(), so the community can appear wherever chats are listed.
 */
package com.ralronia.app.data

/**
 * In chat(), group_id keeps the positive id (42 gives chat id -42, group_id 42), while
 * description, is_private and owner_id are left out; the peer is built from 0L and an empty string
 * plus the title, avatar and verification.
 */
data class CommunityDto(
    val id: Long,
    val title: String = "",
    val description: String = "",
    val kind: String = "group",
    val is_private: Boolean = true,
    val avatar_url: String = "",
    val member_count: Int = 0,
    val online_count: Int = 0,
    val owner_id: Long = 0L,
    val my_role: String = "member",
    val rights: CommunityRightsDto = CommunityRightsDto(),
    val last_message: MessageDto? = null,
    val unread_count: Int = 0,
    val username: String = "",
    val public_url: String = "",
    val mention_count: Int = 0,
    val mention_message_id: Long? = null,
    val mention_notification_id: Long? = null,
    val verification: String = "",
) {
    // Communities are exposed as chats under the negated community id.
    fun chat(): ChatDto = ChatDto(
        id = -id,
        peer = ChatPeerDto(0L, "", title, avatar_url = avatar_url, verification = verification),
        kind = kind,
        title = title,
        group_id = id,
        verification = verification,
        member_count = member_count,
        my_role = my_role,
        rights = rights,
        last_message = last_message,
        unread_count = unread_count,
        online_count = online_count,
        username = username,
        public_url = public_url,
        mention_count = mention_count,
        mention_message_id = mention_message_id,
        mention_notification_id = mention_notification_id,
    )
}
