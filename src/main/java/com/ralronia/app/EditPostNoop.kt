/*
 * A no-argument callback whose invocation does nothing and returns Unit.
 */
package com.ralronia.app

private object EditPostNoop : () -> Unit {
    override fun invoke() = Unit
}
