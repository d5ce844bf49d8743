/*
 * Callback that ignores the id and always passes false to result.
 */
package com.ralronia.app.ui.screens

private object HomeScreenFalseResultB : (Long, (Boolean) -> Unit) -> Unit {
    override fun invoke(id: Long, result: (Boolean) -> Unit) {
        result.invoke(false)
    }
}
