/*
 * Server receipt for one message on one device, with its delivery and read times.
 */
package com.ralronia.app.data

data class SecureReceiptDto(
  val message_id: String,
  val sequence: Long,
  val conversation_id: Long,
  val device_id: String,
  val state: String,
  val delivered_at: String?,
  val read_at: String?
)
