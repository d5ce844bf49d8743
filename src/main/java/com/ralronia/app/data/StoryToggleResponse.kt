/*
 * Both flags are nullable, so a response may carry either one alone.
 */
package com.ralronia.app.data

data class StoryToggleResponse(
    val enabled: Boolean? = null,
    val hidden: Boolean? = null,
)
