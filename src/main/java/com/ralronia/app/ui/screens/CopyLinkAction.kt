/*
 * Builds a click handler that, when run, puts the invite's url on the system clipboard as plain
 * text.
 */
package com.ralronia.app.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.ralronia.app.data.CommunityInviteDto

/**
 * The clipboard service is looked up each time the handler runs.
 */
fun copyLinkAction(context: Context, link: CommunityInviteDto): () -> Unit = {
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("Lynx", link.url))
}
