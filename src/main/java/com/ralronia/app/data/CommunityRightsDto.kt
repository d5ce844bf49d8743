/*
 * Per-member community permissions; by default a member may send messages and nothing else.
 */
package com.ralronia.app.data

data class CommunityRightsDto(val send_messages: Boolean = true, val change_info: Boolean = false, val invite_users: Boolean = false, val delete_messages: Boolean = false, val ban_users: Boolean = false, val manage_admins: Boolean = false)
