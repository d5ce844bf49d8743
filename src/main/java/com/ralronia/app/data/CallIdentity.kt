/*
 * Plain value holder pairing a numeric user_id with a device_id and identity_key string.
 */
package com.ralronia.app.data

data class CallIdentity(val user_id: Long, val device_id: String, val identity_key: String)
