/*
 * A shared Float callback that ignores its argument entirely.
 */
package com.ralronia.app.ui.components

private object NoOpFloatCallback : (Float) -> Unit {
    override fun invoke(value: Float) {}
}
