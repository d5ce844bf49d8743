/*
 * Adapts the view model's dismissCommunityPreview call into a no-argument callback for UI use.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

private class RalroNiaAppDismissCommunityPreviewAction(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissCommunityPreview()
    }
}
