/*
 * A post's author: id and names, a role defaulting to user, and avatar, presence, status and
 * verification fields.
 */
package com.ralronia.app.data

data class PostAuthorDto(
  val id: Long,
  val username: String,
  val display_name: String,
  val role: String = "user",
  val avatar_url: String = "",
  val online: Boolean = false,
  val last_seen_at: String? = null,
  val status_text: String = "",
  val verification: String = ""
)
