/*
 * A click handler with no arguments that does nothing when invoked.
 */
package com.ralronia.app.ui.screens

private object VideoMessageBubbleClick : () -> Unit {
    override fun invoke() = Unit
}
