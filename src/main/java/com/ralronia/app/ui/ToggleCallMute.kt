/*
 * No-argument function object; each invocation calls viewModel.toggleCallMute and nothing else.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class ToggleCallMute(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.toggleCallMute()
    }
}
