/*
 * Sent and received counts per MediaKind; total is summed on each read.
 */
package com.ralronia.app.data

data class TrafficRow(val kind: MediaKind, val sent: Long, val received: Long) {
    val total: Long get() = sent + received
}
