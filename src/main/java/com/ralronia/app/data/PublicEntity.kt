/*
 * Holds one public entity; avatar_url and description default to empty.
 */
package com.ralronia.app.data

data class PublicEntity(
    val type: String,
    val id: Long,
    val name: String,
    val slug: String,
    val username: String,
    val avatar_url: String = "",
    val description: String = ""
)
