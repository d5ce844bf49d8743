/*
 * Callback that, each time it is invoked, resets the pending community creation kind to null.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HomeScreenClearCommunityKind(
    private val communityCreateKind: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        setCommunityCreateKind(communityCreateKind, null)
    }
}
