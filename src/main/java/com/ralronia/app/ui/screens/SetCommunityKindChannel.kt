/*
 * Sets the shared community-creation kind to channel and leaves all other UI state untouched.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SetCommunityKindChannel(
    private val communityCreateKind: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        communityCreateKind.value = "channel"
    }
}
