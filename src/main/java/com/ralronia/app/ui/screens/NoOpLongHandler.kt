/*
 * Shared callback of type (Long) -> Unit that ignores its id argument.
 */
package com.ralronia.app.ui.screens

internal object NoOpLongHandler : (Long) -> Unit {
    override fun invoke(id: Long) = Unit
}
