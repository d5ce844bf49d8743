/*
 * No-argument function object; each invocation calls viewModel.toggleActiveMediaLike and nothing
 * else.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class ToggleActiveMediaLike(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.toggleActiveMediaLike()
    }
}
