/*
 * A function object that passes the recording flag, true or false, to the view model's
 * onVoiceRecording.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class OnVoiceRecordingRef(private val viewModel: AppViewModel) : (Boolean) -> Unit {
    override fun invoke(recording: Boolean) {
        viewModel.onVoiceRecording(recording)
    }
}
