/*
 * Shared callback that does nothing, for slots that need a () -> Unit.
 */
package com.ralronia.app.ui.screens

object SwipeFeedPostNoop : () -> Unit {
    override fun invoke() {}
}
