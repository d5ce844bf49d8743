/*
 * No-argument callable that just runs the view model's refreshSocialList.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class RefreshSocialList(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.refreshSocialList()
}
