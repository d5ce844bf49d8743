package com.ralronia.app.ui.screens

/**
 * Default action that does nothing.
 */
internal object ChatPeerMediaNoOpAction : () -> Unit {
    /**
     * As an object, one shared instance serves every caller, and invoking it has no effect.
     */
    override fun invoke() {
    }
}
