/*
 * No-argument function object; each invocation calls viewModel.onCallPermissionsGranted and
 * nothing else.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class OnCallPermissionsGranted(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onCallPermissionsGranted()
    }
}
