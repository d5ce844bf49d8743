package com.ralronia.app.ui.screens

/**
 * Accepts any id, zero or negative included, and does nothing.
 */
internal object FeedScreen11 : (Long) -> Unit {
    override fun invoke(id: Long) = Unit
}
