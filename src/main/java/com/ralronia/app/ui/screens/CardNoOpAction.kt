/*
 * Reusable card callback that does nothing when invoked and returns Unit.
 */
package com.ralronia.app.ui.screens

internal object CardNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
