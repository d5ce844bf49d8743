/*
 * Turns saved strings back into Uri values, parsing each one in order.
 */
package com.ralronia.app.ui.screens

import android.net.Uri

internal object CreatePostSheetMediaRestorer : (List<String>) -> List<Uri> {
    override fun invoke(saved: List<String>): List<Uri> {
        return saved.map(Uri::parse)
    }
}
