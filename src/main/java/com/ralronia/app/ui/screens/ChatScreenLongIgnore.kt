/*
 * Takes a Long and does nothing, as a no-op one-argument callback.
 */
package com.ralronia.app.ui.screens

private object ChatScreenLongIgnore : (Long) -> Unit {
    override fun invoke(id: Long) = Unit
}
