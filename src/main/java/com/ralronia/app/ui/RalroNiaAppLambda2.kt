/*
 * Singleton zero-argument callback; invoking it has no effect and returns Unit.
 */
package com.ralronia.app.ui

@Suppress("ktlint:standard:function-naming")
internal object RalroNiaAppLambda2 : () -> Unit {
    // No-op callback
    override fun invoke() {}
}
