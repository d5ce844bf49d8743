/*
 * Holds one app update offer, and every field has a default so a partly filled instance still
 * builds.
 */
package com.ralronia.app

data class AppUpdateInfo(
    val available: Boolean = false,
    val version_code: Int = 0,
    val version_name: String = "",
    val apk_url: String = "",
    val notes: String = "",
    val force_update: Boolean = false,
    val published_at: String = "",
    val sha256: String = "",
    val size_bytes: Long = 0,
)
