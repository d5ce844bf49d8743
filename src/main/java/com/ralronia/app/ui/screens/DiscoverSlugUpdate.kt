/*
 * Stores edited slug text capped at 32 characters; a 40-character input keeps only its first 32.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DiscoverSlugUpdate(
    private val slug: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) = setSlug(slug, text.take(32))
}
