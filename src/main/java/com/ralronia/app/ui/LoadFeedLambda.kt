/*
 * Turns AppViewModel.loadFeed into a one-argument (String) -> Unit value by always passing true as
 * the second argument.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import kotlin.jvm.internal.Lambda

internal class LoadFeedLambda(
    private val viewModel: AppViewModel
) : Lambda<Unit>(1), (String) -> Unit {
    override fun invoke(p1: String) {
        viewModel.loadFeed(p1, true)
    }
}
