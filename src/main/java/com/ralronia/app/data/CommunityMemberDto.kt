/*
 * Holds one community member: user, role name and rights, defaulting to a plain member.
 */
package com.ralronia.app.data

data class CommunityMemberDto(val user: ChatPeerDto, val role: String = "member", val rights: CommunityRightsDto = CommunityRightsDto())
