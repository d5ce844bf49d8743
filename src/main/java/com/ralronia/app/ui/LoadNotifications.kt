/*
 * Function object passing its refresh flag, true or false, unchanged to
 * viewModel.loadNotifications.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class LoadNotifications(private val viewModel: AppViewModel) : (Boolean) -> Unit {
    override fun invoke(refresh: Boolean) {
        viewModel.loadNotifications(refresh)
    }
}
