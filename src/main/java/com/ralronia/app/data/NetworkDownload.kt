/*
 * Download settings: an on/off switch, a profile name, and named rules.
 */
package com.ralronia.app.data

data class NetworkDownload(
    val enabled: Boolean = true,
    val profile: String = "Средний",
    val rules: Map<String, DownloadRule> = emptyMap()
)
