/*
 * Callback that takes a Long and a String; invoking it does nothing.
 */
package com.ralronia.app.ui.screens

private class FeedScreenNoOpLongStringA : (Long, String) -> Unit {
    override fun invoke(id: Long, text: String) = Unit
}
