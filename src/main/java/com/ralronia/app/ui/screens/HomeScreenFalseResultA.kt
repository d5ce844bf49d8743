/*
 * Callback that ignores the given id and always passes false to result.
 */
package com.ralronia.app.ui.screens

private object HomeScreenFalseResultA : (Long, (Boolean) -> Unit) -> Unit {

    override fun invoke(
        id: Long,
        result: (Boolean) -> Unit
    ) {
        result.invoke(false)
    }
}
