/*
 * Function object taking one String and passing it unchanged to viewModel.addActiveMediaComment.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class AddActiveMediaComment(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(p1: String) {
        viewModel.addActiveMediaComment(p1)
    }
}
