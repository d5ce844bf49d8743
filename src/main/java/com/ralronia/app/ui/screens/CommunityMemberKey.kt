package com.ralronia.app.ui.screens

import com.ralronia.app.data.CommunityMemberDto

// Item key for the members list: the member's user id.
internal data object CommunityMemberKey : (CommunityMemberDto) -> Any {
    /**
     * Lazy list keys must be unique, so one user listed twice would crash the list.
     */
    override fun invoke(member: CommunityMemberDto): Any = member.user.id
}
