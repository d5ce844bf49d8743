/*
 * Takes a Long and a result handler, and always answers the handler with false.
 */
package com.ralronia.app.ui.screens

private object ResultFalseLongLambda : (Long, (Boolean) -> Unit) -> Unit {
    override fun invoke(value: Long, result: (Boolean) -> Unit) {
        result(false)
    }
}
