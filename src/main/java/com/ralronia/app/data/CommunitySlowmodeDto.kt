/*
 * Slowmode interval in seconds, defaulting to zero.
 */
package com.ralronia.app.data

data class CommunitySlowmodeDto(val seconds: Int = 0)
