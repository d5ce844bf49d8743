/*
 * Every field defaults to null, so a request can set any subset of them.
 */
package com.ralronia.app.data

data class StoryUpdateRequest(
    val text: String? = null,
    val visibility: String? = null,
    val album_name: String? = null,
    val expire_hours: Int? = null,
    val saved_to_profile: Boolean? = null,
)
