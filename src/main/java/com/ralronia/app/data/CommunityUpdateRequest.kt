/*
 * Community settings update; username and avatar media id may be null.
 */
package com.ralronia.app.data

data class CommunityUpdateRequest(val title: String, val description: String, val is_private: Boolean, val username: String? = null, val avatar_media_id: Long? = null)
