/*
 * Ignores the id and at once passes false to the given callback.
 */
package com.ralronia.app.ui.screens

private object ChatScreenFalseResult : (Long, (Boolean) -> Unit) -> Unit {
    override fun invoke(id: Long, result: (Boolean) -> Unit) = result(false)
}
