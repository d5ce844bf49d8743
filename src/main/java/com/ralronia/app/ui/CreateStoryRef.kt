/*
 * Exposes createStory as a five-argument function value, passing each argument, including the
 * nullable Uri, through unchanged and in order.
 */
package com.ralronia.app.ui

import android.net.Uri
import com.ralronia.app.AppViewModel

class CreateStoryRef(private val viewModel: AppViewModel) : (String, Uri?, String, String, Int) -> Unit {
    override fun invoke(p1: String, p2: Uri?, p3: String, p4: String, p5: Int) {
        viewModel.createStory(p1, p2, p3, p4, p5)
    }
}
