/*
 * Clears the activity's pending community invite when invoked as a plain callback.
 */
package com.ralronia.app

internal class ClearPendingInvite(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.pendingCommunityInvite.value = null
    }
}
