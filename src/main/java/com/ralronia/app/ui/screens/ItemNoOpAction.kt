/*
 * Reusable item callback that does nothing when invoked and returns Unit.
 */
package com.ralronia.app.ui.screens

private object ItemNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
