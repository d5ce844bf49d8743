/*
 * Carries an epoch number and four keys tied to one binding; the constructor rejects a negative
 * epoch or malformed keys, so every constructed instance passed these checks.
 */
package com.ralronia.app.data

/**
 * Direction keys are distinct 32-byte secrets; closing zeroes them in place.
 */
class CallMediaKeyEpoch(
    val binding: CallE2eeBinding,
    val epoch: Long,
    val sendAudio: ByteArray,
    val sendVideo: ByteArray,
    val receiveAudio: ByteArray,
    val receiveVideo: ByteArray,
) : AutoCloseable {
    init {
        require(epoch >= 0)
        val keys = listOf(sendAudio, sendVideo, receiveAudio, receiveVideo)
        require(keys.all { it.size == 32 })
        // Compares each of the six key pairs once (first before second); any equal pair throws
        // IllegalArgumentException.
        for (first in keys.indices) {
            for (second in first + 1 until keys.size) {
                require(!keys[first].contentEquals(keys[second]))
            }
        }
    }

    override fun close() {
        sendAudio.fill(0)
        sendVideo.fill(0)
        receiveAudio.fill(0)
        receiveVideo.fill(0)
    }
}
