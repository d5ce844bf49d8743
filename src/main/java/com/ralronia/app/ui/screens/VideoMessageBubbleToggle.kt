/*
 * A Boolean callback that ignores its argument and does nothing.
 */
package com.ralronia.app.ui.screens

private object VideoMessageBubbleToggle : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = Unit
}
