/*
 * A second callback with no arguments whose invocation has no effect at all.
 */
package com.ralronia.app.ui.screens

private object NoOpCallbackB : () -> Unit {
    override fun invoke() = Unit
}
