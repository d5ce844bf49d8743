/*
 * Per-user activity entry; chatActivityLabel maps any unlisted kind to the typing verb.
 */
package com.ralronia.app.data

data class ChatActivityDto(
    val userId: Long,
    val name: String,
    val kind: String,
)
