/*
 * Holds one message with its ids, sender device and encrypted media; defaults give a plain
 * "message" action with no media or target.
 */
package com.ralronia.app.data

data class SecureContent(
    val message_id:String,
    val conversation_id:Long,
    val sender_device_id:String,
    val message:MessageDto,
    val media:List<EncryptedMedia> = emptyList(),
    val action:String = "message",
    val target:Long? = null,
)
