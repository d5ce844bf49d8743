/*
 * A singleton (String) -> Unit whose invoke drops its argument.
 */
package com.ralronia.app.ui.screens

// No-op string callback.
private object StoryArchivePaneIgnoreString : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
