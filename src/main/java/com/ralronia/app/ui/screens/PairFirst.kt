/*
 * Extracts the Long first component of a Long and String pair.
 */
package com.ralronia.app.ui.screens

object PairFirst : (Pair<Long, String>) -> Long {
    override fun invoke(entry: Pair<Long, String>): Long {
        return entry.first
    }
}
