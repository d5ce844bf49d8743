/*
 * Callable that removes every attached item by replacing the shared media list with an empty list.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class CreatePostClearMedia(
    private val media: MutableState<List<Uri>>,
) : () -> Unit {
    override fun invoke() {
        media.value = emptyList()
    }
}
