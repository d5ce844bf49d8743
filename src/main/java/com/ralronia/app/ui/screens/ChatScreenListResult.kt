/*
 * Ignores the id list and the optional id, and always passes false to the callback.
 */
package com.ralronia.app.ui.screens

private object ChatScreenListResult : (List<Long>, Long?, (Boolean) -> Unit) -> Unit {
    override fun invoke(ids: List<Long>, read: Long?, result: (Boolean) -> Unit) {
        result(false)
    }
}
