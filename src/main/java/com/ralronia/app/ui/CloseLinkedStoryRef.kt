/*
 * Wraps the view model's closeLinkedStory call as a plain no-argument function value.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

class CloseLinkedStoryRef(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closeLinkedStory()
    }
}
