package com.ralronia.app

import com.ralronia.app.data.CallSignalRequest

internal class RestartAnswerSignalAction(
    private val model: AppViewModel,
    private val callId: Long,
    private val answer: String,
) {
    suspend operator fun invoke() {
        // Any failure is swallowed, and the answer is sent once with no retry.
        runCatching {
            model.api.sendCallSignalHttp(
                callId,
                CallSignalRequest("webrtc.restart.answer", answer),
            )
        }
    }
}
