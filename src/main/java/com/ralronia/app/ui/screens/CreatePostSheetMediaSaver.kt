/*
 * Converts each Uri to its string form for saving, ignoring the SaverScope;
 * CreatePostSheetMediaRestorer parses these strings back.
 */
package com.ralronia.app.ui.screens

import android.net.Uri

internal object CreatePostSheetMediaSaver : (androidx.compose.runtime.saveable.SaverScope, List<Uri>) -> List<String> {
    override fun invoke(scope: androidx.compose.runtime.saveable.SaverScope, uris: List<Uri>): List<String> {
        return uris.map(Uri::toString)
    }
}
