package com.ralronia.app.data

import android.content.Context
import android.content.Intent

/** Offers a link to other apps through the system share sheet. */
object ShareLink {
    fun share(context: Context, url: String, title: String) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, url)
        }
        context.startActivity(Intent.createChooser(send, title))
    }
}
