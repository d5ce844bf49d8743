/*
 * A callback with no arguments that does nothing when a handler is required.
 */
package com.ralronia.app.ui.screens

private object NoOpCallbackA : () -> Unit {
    override fun invoke() = Unit
}
