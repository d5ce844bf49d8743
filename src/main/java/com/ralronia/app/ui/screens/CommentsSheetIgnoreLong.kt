/*
 * A (Long) -> Unit handler that discards its argument and does nothing.
 */
package com.ralronia.app.ui.screens

object CommentsSheetIgnoreLong : (Long) -> Unit {
    override fun invoke(value: Long) {
    }
}
