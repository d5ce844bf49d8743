/*
 * Carries only the privacy string, without the exception list the settings type holds.
 */
package com.ralronia.app.data

data class LastSeenSettingsRequest(
    val privacy: String
)
