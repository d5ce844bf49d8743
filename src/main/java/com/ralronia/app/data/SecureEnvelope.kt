/*
 * Carries ciphertext for one recipient device, tagged with a message type and a protocol version
 * that defaults to 1.
 */
package com.ralronia.app.data

data class SecureEnvelope(
    val recipient_device_id:String,
    val ciphertext:String,
    val message_type:Int,
    val protocol_version:Int = 1,
)
