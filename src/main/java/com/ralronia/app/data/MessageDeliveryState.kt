/*
 * Maps a message to a single delivery state from its timestamps and local status.
 */
package com.ralronia.app.data

enum class MessageDeliveryState { PENDING, SENT, DELIVERED, READ, FAILED }

fun MessageDto.deliveryState(): MessageDeliveryState = when {
    // The first match wins: with both read_at and delivered_at set, the result is READ.
    read_at != null -> MessageDeliveryState.READ
    delivered_at != null -> MessageDeliveryState.DELIVERED
    local_status == "failed" -> MessageDeliveryState.FAILED
    local_status == "sending" || isPending(this) -> MessageDeliveryState.PENDING
    else -> MessageDeliveryState.SENT
}
