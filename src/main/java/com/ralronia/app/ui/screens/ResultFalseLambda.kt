/*
 * Takes a list of ids, an optional chat id and a result handler, and always reports false to the
 * handler.
 */
package com.ralronia.app.ui.screens

private object ResultFalseLambda : (List<Long>, Long?, (Boolean) -> Unit) -> Unit {
    override fun invoke(value: List<Long>, chatId: Long?, result: (Boolean) -> Unit) {
        result(false)
    }
}
