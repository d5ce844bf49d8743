/*
 * Text and media references for a new post; every field defaults to empty or null.
 */
package com.ralronia.app.data

data class PostCreateRequest(
  val text: String = "",
  val media_id: Long? = null,
  val media_ids: List<Long> = emptyList()
)
