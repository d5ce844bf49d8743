/*
 * No-argument function object; each invocation calls viewModel.onCallPermissionsDenied and nothing
 * else.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class OnCallPermissionsDenied(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onCallPermissionsDenied()
    }
}
