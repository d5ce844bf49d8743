/*
 * Adapts AppViewModel.updateStory into a five-argument function value, forwarding the id, three
 * strings and Int in order.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class UpdateStoryRef(
    private val viewModel: AppViewModel
) : (Long, String, String, String, Int) -> Unit {
    override fun invoke(p1: Long, p2: String, p3: String, p4: String, p5: Int) = viewModel.updateStory(p1, p2, p3, p4, p5)
}
