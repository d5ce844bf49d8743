/*
 * Sets the shared community-creation kind to group and leaves all other UI state untouched.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SetCommunityKindGroup(
    private val communityCreateKind: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        communityCreateKind.value = "group"
    }
}
