/*
 * Login credentials by identifier and password; device info is optional, defaulting to null.
 */
package com.ralronia.app.data

data class LoginRequest(
    val identifier: String,
    val password: String,
    val device: DeviceInfoRequest? = null
)
