/*
 * Sets reactionOpen to false, the counterpart of PostCardReactionOpenTrue.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

class PostCardReactionClose(private val reactionOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { reactionOpen.value = false }
}
