/*
 * No-argument function object; each invocation calls viewModel.endCall and nothing else.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class EndCall(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.endCall()
    }
}
