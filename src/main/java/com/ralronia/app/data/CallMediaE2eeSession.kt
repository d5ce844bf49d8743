/*
 * Contract for encrypting one call's WebRTC media: senders and receivers are attached with their
 * media kind, and keys arrive as epochs through installKeys or rotateKeys.
 */
package com.ralronia.app.data

import org.webrtc.RtpReceiver
import org.webrtc.RtpSender

interface CallMediaE2eeSession : AutoCloseable {
    val binding: CallE2eeBinding
    val cipher: CallFrameCipher

    fun attachSender(sender: RtpSender, kind: CallMediaKind)
    fun attachReceiver(receiver: RtpReceiver, kind: CallMediaKind)
    fun installKeys(keys: CallMediaKeyEpoch)
    suspend fun rotateKeys(nextEpoch: Long)
}
