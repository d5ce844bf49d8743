/*
 * Satisfies a () -> Unit parameter with a single shared, stateless instance.
 */
package com.ralronia.app.ui

@Suppress("ktlint:standard:function-naming")
internal object RalroNiaAppLambda5 : () -> Unit {
    // No-op callback
    override fun invoke() {}
}
