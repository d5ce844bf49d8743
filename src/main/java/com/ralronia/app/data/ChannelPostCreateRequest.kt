/*
 * Body for a new channel post; text defaults to empty and media_id to null.
 */
package com.ralronia.app.data

data class ChannelPostCreateRequest(
    val text: String = "",
    val media_id: Long? = null,
)
