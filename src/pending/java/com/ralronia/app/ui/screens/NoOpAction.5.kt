/*
 * Shared action object whose invoke does nothing and returns Unit.
 */
package com.ralronia.app.ui.screens

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
