/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.ralronia.app.ui.components

private object NoOpAction : () -> Unit {
    override fun invoke() {}
}
