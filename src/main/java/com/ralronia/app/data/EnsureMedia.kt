/*
 * Makes sure an encrypted media object has a local file, downloading it only when missing.
 */
package com.ralronia.app.data

import java.io.File

internal suspend fun SecureMessages.ensureMedia(ref: EncryptedMedia) {
    check(current())
    val local = File(context.noBackupFilesDir, "secure-media-${ref.object_id}")
    if (!local.exists()) downloadMedia(ref, local)
}
