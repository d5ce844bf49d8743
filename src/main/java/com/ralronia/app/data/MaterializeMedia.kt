/*
 * Saves a local media file to the gallery, keyed by account, message id and item index;
 * runCatching turns any failure into a Result instead of throwing.
 */
package com.ralronia.app.data

import android.net.Uri
import java.io.File

private suspend fun SecureMessages.materializeMedia(
    local: File,
    descriptor: MediaDescriptor,
    message: SecureContent,
    index: Int
) = mediaTransfers.run {
    runCatching {
        DataStorage.saveGallery(Uri.fromFile(local).toString(), descriptor, "$account:${message.message_id}:$index")
    }
}
