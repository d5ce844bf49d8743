/*
 * Pairs a message id with a free-form state string that this class does not restrict.
 */
package com.ralronia.app.data

data class SecureAck(
    val message_id: String,
    val state: String,
)
