/*
 * Five-argument callback, including a nullable Uri, that ignores every argument and does nothing.
 */
package com.ralronia.app.ui.screens

private class FeedScreenNoOpPicker : (String, android.net.Uri?, String, String, Int) -> Unit {
    override fun invoke(key: String, uri: android.net.Uri?, type: String, label: String, position: Int) = Unit
}
