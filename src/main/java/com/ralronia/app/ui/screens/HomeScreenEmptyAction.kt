/*
 * Supplies a no-op function for any place that needs a callback.
 */
package com.ralronia.app.ui.screens

internal object HomeScreenEmptyAction : () -> Unit {
    override fun invoke() {}
}
