/*
 * Snapshot of an update download that derives a busy flag and fractional progress from the phase
 * and byte counts.
 */
package com.ralronia.app

import kotlin.ranges.coerceIn

data class UpdateDownloadState(
    val phase: UpdatePhase = UpdatePhase.IDLE,
    val versionCode: Int = 0,
    val received: Long = 0L,
    val total: Long = 0L,
    val message: String = "",
) {
    val busy: Boolean
        get() = phase == UpdatePhase.DOWNLOADING || phase == UpdatePhase.VERIFYING

    /**
     * For example, 512 of 2048 bytes gives 0.25, and a total of 0 gives null.
     */
    val progress: Float?
        get() = if (total > 0L) (received.toDouble() / total.toDouble()).coerceIn(0.0, 1.0).toFloat() else null
}
