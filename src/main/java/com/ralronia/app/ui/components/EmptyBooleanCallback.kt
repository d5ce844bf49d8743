/*
 * A boolean callback that ignores its argument and does nothing.
 */
package com.ralronia.app.ui.components

private object EmptyBooleanCallback : (Boolean) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") _unused: Boolean) {}
}
