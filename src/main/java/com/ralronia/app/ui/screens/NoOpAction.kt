package com.ralronia.app.ui.screens

/**
 * A single shared callback that does nothing when called.
 */
internal object NoOpAction : () -> Unit {
    override operator fun invoke() {
    }
}
