/*
 * Another Boolean callback that ignores its value, behaving exactly like NoOpBooleanCallback.
 */
package com.ralronia.app.ui.components

private object NoOpBooleanCallbackSecond : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
