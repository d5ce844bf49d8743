/*
 * Three-argument callable that passes post text, media URIs and the completion callback to the
 * view model's createPost.
 */
package com.ralronia.app.ui

import android.net.Uri
import com.ralronia.app.AppViewModel

internal class CreatePost(private val viewModel: AppViewModel) : (String, List<Uri>, () -> Unit) -> Unit {
    override fun invoke(text: String, mediaUris: List<Uri>, onDone: () -> Unit) = viewModel.createPost(text, mediaUris, onDone)
}
