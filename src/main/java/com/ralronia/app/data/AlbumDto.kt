/*
 * Album record whose omitted fields fall back to defaults: visibility "everyone", count zero,
 * empty cover URL.
 */
package com.ralronia.app.data

data class AlbumDto(
    val id: Long,
    val owner_user_id: Long,
    val name: String,
    val visibility: String = "everyone",
    val system_key: String? = null,
    val count: Int = 0,
    val cover_url: String = "",
    val created_at: String? = null,
)
