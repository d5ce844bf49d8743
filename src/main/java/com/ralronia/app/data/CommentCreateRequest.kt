/*
 * Pairs required comment text with an optional parent_id that defaults to null.
 */
package com.ralronia.app.data

data class CommentCreateRequest(
    val text: String,
    val parent_id: Long? = null,
)
