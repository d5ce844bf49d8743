/*
 * A no-argument callback that does nothing when invoked.
 */
package com.ralronia.app.ui.components

private object EmptyAction : () -> Unit {
    override fun invoke() {}
}
