/*
 * Ignores its Long argument and at once calls completed with false.
 */
package com.ralronia.app.ui.screens

private object MediaViewerScreenImmediateCompletion : (Long, (Boolean) -> Unit) -> Unit {
    override fun invoke(unused: Long, completed: (Boolean) -> Unit) {
        completed(false)
    }
}
