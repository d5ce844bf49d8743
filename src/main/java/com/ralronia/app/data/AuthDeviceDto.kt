/*
 * Describes one device by id; only id is required, device_name defaults to "Unknown device" and
 * trusted to false.
 */
package com.ralronia.app.data

data class AuthDeviceDto(
    val id: String,
    val device_name: String = "Unknown device",
    val platform: String = "unknown",
    val os_version: String = "",
    val app_version: String = "",
    val trusted: Boolean = false,
)
