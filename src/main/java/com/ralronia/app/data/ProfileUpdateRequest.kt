/*
 * Carries a profile change; username and status_text default to null.
 */
package com.ralronia.app.data

data class ProfileUpdateRequest(
    val display_name: String,
    val bio: String,
    val username: String? = null,
    val status_text: String? = null
)
