/*
 * Callback that takes two Long values, ignores both and does nothing.
 */
package com.ralronia.app.ui.screens

private class FeedScreenNoOpLongPair : (Long, Long) -> Unit {
    override fun invoke(id: Long, other: Long) = Unit
}
