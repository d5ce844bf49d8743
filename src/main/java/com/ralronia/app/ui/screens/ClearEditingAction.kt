/*
 * Zero-argument callback that cancels editing by setting the shared editing state to null.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CommunityCommentDto

private class ClearEditingAction(private val editing: MutableState<CommunityCommentDto?>) : () -> Unit {
    override fun invoke() { editing.value = null }
}
