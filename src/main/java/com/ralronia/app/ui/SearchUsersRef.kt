/*
 * A function object that passes each query string to the view model's searchUsers.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class SearchUsersRef(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.searchUsers(value)
    }
}
