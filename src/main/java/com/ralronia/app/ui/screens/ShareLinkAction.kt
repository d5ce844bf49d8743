/*
 * Builds a handler that opens the system share chooser with the invite url as plain text, titled
 * with the community title.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.content.Intent
import com.ralronia.app.data.CommunityInviteDto

fun shareLinkAction(context: Context, title: String, link: CommunityInviteDto): () -> Unit = {
    val intent = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, link.url) }
    context.startActivity(Intent.createChooser(intent, "Пригласить в $title"))
}
