package com.ralronia.app

import com.ralronia.app.data.CallUiState

internal class PrepareCallAction(
    private val model: AppViewModel,
    private val call: CallUiState,
) {
    /**
     * Throws if the current user or the call's peer is null; callers must set both first.
     */
    suspend operator fun invoke(): Boolean =
        model.webRtc.prepare(
            call.kind,
            model._state.value.me!!.id,
            call.peer!!.id,
        )
}
