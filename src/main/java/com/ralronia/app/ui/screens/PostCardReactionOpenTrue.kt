/*
 * Sets reactionOpen to true, which PostCardReactionClose resets by writing false.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

class PostCardReactionOpenTrue(private val reactionOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { reactionOpen.value = true }
}
