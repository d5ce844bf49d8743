/*
 * A zero-argument action that does nothing when called and returns Unit.
 */
package com.ralronia.app.ui.screens

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
