/*
 * Carries comment text plus an optional parent_id, null by default, and client_id.
 */
package com.ralronia.app.data

data class CommunityCommentCreateRequest(val text: String, val parent_id: Long? = null, val client_id: String = "")
