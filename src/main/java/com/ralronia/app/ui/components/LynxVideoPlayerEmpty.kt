/*
 * A no-op () -> Unit, usable wherever an action is required but none should run.
 */
package com.ralronia.app.ui.components

private object LynxVideoPlayerEmpty : () -> Unit {
    override fun invoke() = Unit
}
