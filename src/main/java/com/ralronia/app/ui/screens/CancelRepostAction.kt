/*
 * Clears the pending repost confirmation when invoked, so no story stays selected for reposting.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.StoryDto

private class CancelRepostAction(
    private val repostConfirm: MutableState<StoryDto?>,
) : () -> Unit {
    override fun invoke() {
        repostConfirm.value = null
    }
}
