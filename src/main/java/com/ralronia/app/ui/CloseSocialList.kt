/*
 * No-argument callable that just runs the view model's closeSocialList.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class CloseSocialList(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.closeSocialList()
}
