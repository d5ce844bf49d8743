/*
 * Takes a Long id and does nothing, as a no-op one-argument callback.
 */
package com.ralronia.app.ui.screens

private object ChatScreenJumpIgnore : (Long) -> Unit {
    override fun invoke(id: Long) = Unit
}
