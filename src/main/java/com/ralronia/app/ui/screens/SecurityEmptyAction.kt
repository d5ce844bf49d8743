/*
 * Singleton no-op function object for places that need a () -> Unit but should do nothing.
 */
package com.ralronia.app.ui.screens

private object SecurityEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
