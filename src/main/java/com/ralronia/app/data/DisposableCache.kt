/*
 * Deletes one regular file that must sit under the root directory, and returns the bytes freed, or
 * zero if busy, not a file or not deleted.
 */
package com.ralronia.app.data

import java.io.File

fun deleteDisposableCacheFile(root: File, file: File, busy: Boolean): Long {
    if (busy || !file.isFile) return 0
    val filePath = file.canonicalPath
    // The separator is appended so a sibling such as root2 does not pass as inside root; a path
    // outside root throws IllegalStateException.
    check(filePath.startsWith(root.canonicalPath + File.separator))
    val bytes = file.length()
    // The length is read before deleting because a deleted file reports zero.
    return if (file.delete()) bytes else 0
}
