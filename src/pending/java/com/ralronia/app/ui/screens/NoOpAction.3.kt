/*
 * Callback with no arguments that does nothing when invoked.
 */
package com.ralronia.app.ui.screens

private object NoOpAction : () -> Unit {
    override fun invoke() {}
}
