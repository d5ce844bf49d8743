/*
 * A no-argument function object whose invocation calls the view model's loadContacts.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class LoadContactsRef(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.loadContacts()
    }
}
