/*
 * A function object that passes a voice file, an Int duration and an optional reply id to
 * sendVoiceMessage.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import java.io.File

internal class SendVoiceMessageRef(private val viewModel: AppViewModel) : (File, Int, Int?) -> Unit {
    override fun invoke(file: File, duration: Int, replyTo: Int?) {
        viewModel.sendVoiceMessage(file, duration, replyTo)
    }
}
