/*
 * Two-argument callable that passes a username and list type to the view model's openSocialList.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class OpenSocialList(private val viewModel: AppViewModel) : (String, String) -> Unit {
    override fun invoke(username: String, listType: String) = viewModel.openSocialList(username, listType)
}
