/*
 * Holds one device's registration id, identity key, and signed and Kyber prekeys with their ids
 * and signatures.
 */
package com.ralronia.app.data

data class DeviceBundle(
    val device_id: String = "",
    val user_id: Long = 0,
    val registration_id: Int,
    val identity_key: String,
    val signed_prekey_id: Int,
    val signed_prekey: String,
    val signed_prekey_signature: String,
    val kyber_prekey_id: Int,
    val kyber_prekey: String,
    val kyber_prekey_signature: String
)
