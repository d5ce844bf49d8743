/*
 * Exposes toggleStoryNotifications as a function value taking one String and forwarding it
 * unchanged.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

class ToggleStoryNotificationsRef(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(p1: String) {
        viewModel.toggleStoryNotifications(p1)
    }
}
