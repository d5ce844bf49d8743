/*
 * Callback that takes a Long and two Strings, ignores them and does nothing.
 */
package com.ralronia.app.ui.screens

private class FeedScreenNoOpLongStringPair : (Long, String, String) -> Unit {
    override fun invoke(id: Long, text: String, label: String) = Unit
}
