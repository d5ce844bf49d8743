/*
 * Adapts a post callback to a two-argument form by adding a completion action. The text and photos
 * are forwarded unchanged, and createOpen becomes false only when onCreatePost invokes that
 * action, not when the post is first submitted.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class OnCreatePostLambda(
    private val onCreatePost: (String, List<android.net.Uri>, () -> Unit) -> Unit,
    private val createOpen: MutableState<Boolean>,
) : (String, List<android.net.Uri>) -> Unit {
    override fun invoke(text: String, photos: List<android.net.Uri>) {
        onCreatePost(text, photos, CloseCreateOpenAfterPostAction(createOpen))
    }
}
