/*
 * Body for secureSend, holding one envelope per device of the conversation.
 */
package com.ralronia.app.data

data class SecureSend(
  val message_id: String,
  val conversation_id: Long,
  val created_at: String,
  val envelopes: List<SecureEnvelope>
)
