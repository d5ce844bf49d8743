/*
 * No-argument callable that just runs the view model's clearLocalCache.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class ClearLocalCache(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearLocalCache()
}
