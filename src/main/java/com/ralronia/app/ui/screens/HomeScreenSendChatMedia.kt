/*
 * Wraps one Uri in a list and passes it to onSendChatMedia with an empty string argument.
 */
package com.ralronia.app.ui.screens

import android.net.Uri

private class HomeScreenSendChatMedia(
    private val onSendChatMedia: (List<Uri>, String) -> Unit
) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        onSendChatMedia.invoke(listOf(uri), "")
    }
}
