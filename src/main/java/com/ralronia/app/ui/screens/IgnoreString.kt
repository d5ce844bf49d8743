/*
 * A string callback that ignores its argument and does nothing.
 */
package com.ralronia.app.ui.screens

private object IgnoreString : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
