/*
 * No-argument function object; each invocation calls viewModel.toggleCallCamera and nothing else.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class ToggleCallCamera(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.toggleCallCamera()
    }
}
