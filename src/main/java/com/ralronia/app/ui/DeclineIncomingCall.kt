/*
 * No-argument function object; each invocation calls viewModel.declineIncomingCall and nothing
 * else.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class DeclineIncomingCall(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.declineIncomingCall()
    }
}
