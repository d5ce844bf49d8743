/*
 * Describes a device; device_id may be null and platform defaults to android.
 */
package com.ralronia.app.data

data class DeviceInfoRequest(
    val device_id: String? = null,
    val device_name: String = "Unknown device",
    val platform: String = "android",
    val os_version: String = "",
    val app_version: String = ""
)
