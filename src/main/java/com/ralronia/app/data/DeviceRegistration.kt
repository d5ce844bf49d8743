/*
 * Pairs a device id with the id of its user.
 */
package com.ralronia.app.data

data class DeviceRegistration(val device_id: String, val user_id: Long)
