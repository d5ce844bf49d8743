/*
 * A function object that passes a video file, an Int duration and an optional reply id to
 * sendVideoMessage.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import java.io.File

internal class SendVideoMessageRef(private val viewModel: AppViewModel) : (File, Int, Int?) -> Unit {
    override fun invoke(file: File, duration: Int, replyTo: Int?) {
        viewModel.sendVideoMessage(file, duration, replyTo)
    }
}
