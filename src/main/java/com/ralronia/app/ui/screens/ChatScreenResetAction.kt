/*
 * Does nothing when called, for any place that needs a no-argument callback.
 */
package com.ralronia.app.ui.screens

private object ChatScreenResetAction : () -> Unit {
    override fun invoke() = Unit
}
