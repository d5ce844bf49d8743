/*
 * Callback that takes one String, ignores it and does nothing.
 */
package com.ralronia.app.ui.screens

private class FeedScreenNoOpStringAction : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
