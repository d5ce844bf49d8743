/*
 * A zero-argument action whose invocation does nothing and returns Unit.
 */
package com.ralronia.app.ui.screens

private object OtherNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
