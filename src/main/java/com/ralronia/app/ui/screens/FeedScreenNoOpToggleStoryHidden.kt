/*
 * Visibility-toggle callback that ignores the text it is given and does nothing.
 */
package com.ralronia.app.ui.screens

internal object FeedScreenNoOpToggleStoryHidden : (String) -> Unit {
    override fun invoke(text: String) = Unit
}
