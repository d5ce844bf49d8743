/*
 * Ties a message id to its sequence number, conversation, sender, sender device and creation time.
 */
package com.ralronia.app.data

data class SecureAccepted(
    val message_id: String,
    val sequence: Long,
    val conversation_id: Long,
    val sender_id: Long,
    val sender_device_id: String,
    val created_at: String,
)
