/*
 * No-argument function object; each invocation calls viewModel.switchCallCamera and nothing else.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class SwitchCallCamera(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.switchCallCamera()
    }
}
