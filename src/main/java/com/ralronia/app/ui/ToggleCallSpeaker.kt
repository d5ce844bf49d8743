/*
 * No-argument function object; each invocation calls viewModel.toggleCallSpeaker and nothing else.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class ToggleCallSpeaker(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.toggleCallSpeaker()
    }
}
