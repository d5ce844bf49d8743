/*
 * A shared Boolean callback that ignores its argument entirely.
 */
package com.ralronia.app.ui.components

private object NoOpBooleanCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
