/*
 * A (String) -> Unit callback that writes any folder key it receives into the shared folder state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class FolderChangeHandler(
    private val folder: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        folder.value = it
    }
}
