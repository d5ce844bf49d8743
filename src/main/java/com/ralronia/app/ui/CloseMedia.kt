/*
 * No-argument function object; each invocation calls viewModel.closeMedia and nothing else.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class CloseMedia(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closeMedia()
    }
}
