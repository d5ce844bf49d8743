/*
 * A function object that passes a list of content Uris and one caption to sendChatMedia.
 */
package com.ralronia.app.ui

import android.net.Uri
import com.ralronia.app.AppViewModel

internal class SendChatMediaRef(private val viewModel: AppViewModel) : (List<Uri>, String) -> Unit {
    override fun invoke(uris: List<Uri>, caption: String) {
        viewModel.sendChatMedia(uris, caption)
    }
}
