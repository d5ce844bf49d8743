/*
 * Shared callback of type (String) -> Unit that ignores its message argument.
 */
package com.ralronia.app.ui.screens

internal object NoOpStringHandler : (String) -> Unit {
    override fun invoke(message: String) = Unit
}
