/*
 * Stores edited text into description, cut to its first 500 characters; shorter text passes
 * unchanged.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DiscoverDescriptionUpdate(
    private val description: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) = setDescription(description, text.take(500))
}
