/*
 * Zero-argument callback whose invoke does nothing and returns Unit.
 */
package com.ralronia.app.ui.screens

private class FeedScreenNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
