/*
 * Ignores the id and always reports false to the completion callback.
 */
package com.ralronia.app.ui.screens

object CommentsSheetCompletedStub : (Long, (Boolean) -> Unit) -> Unit {
    override fun invoke(
        id: Long,
        completed: (Boolean) -> Unit,
    ) {
        completed(false)
    }
}
