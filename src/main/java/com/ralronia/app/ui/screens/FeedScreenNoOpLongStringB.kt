/*
 * Another Long-and-String callback that ignores its arguments and has no effect.
 */
package com.ralronia.app.ui.screens

private class FeedScreenNoOpLongStringB : (Long, String) -> Unit {
    override fun invoke(id: Long, text: String) = Unit
}
