/*
 * Float callback that ignores its argument and does nothing when invoked.
 */
package com.ralronia.app.ui.screens

private object NoOpFloatAction : (Float) -> Unit {
    override fun invoke(`value`: Float) {}
}
