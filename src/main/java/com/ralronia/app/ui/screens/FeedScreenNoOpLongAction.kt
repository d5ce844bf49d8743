/*
 * Callback that takes one Long, ignores it and does nothing.
 */
package com.ralronia.app.ui.screens

private class FeedScreenNoOpLongAction : (Long) -> Unit {
    override fun invoke(id: Long) = Unit
}
