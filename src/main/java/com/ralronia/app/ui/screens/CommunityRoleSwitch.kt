/*
 * Maps a switch position to a role string: on sets "admin", off sets "member".
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CommunityRoleSwitch(
    private val selectedRoleState: MutableState<String>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        selectedRoleState.value = if (value) "admin" else "member"
    }
}
