/*
 * A callback that does nothing, for places that require a click handler.
 */
package com.ralronia.app.ui.screens

internal object EmptyAction : () -> Unit {
    override fun invoke() {}
}
