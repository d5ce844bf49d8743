/*
 * Takes a Long, a Boolean and a result handler, and always passes false to that handler.
 */
package com.ralronia.app.ui.screens

private object ResultFalseLongBooleanLambda : (Long, Boolean, (Boolean) -> Unit) -> Unit {
    override fun invoke(value: Long, enabled: Boolean, result: (Boolean) -> Unit) {
        result(false)
    }
}
