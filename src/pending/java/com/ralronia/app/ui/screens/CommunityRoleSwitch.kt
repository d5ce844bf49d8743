package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class CommunityRoleSwitch(
    private val selectedRoleState: MutableState<String>,
) : (Boolean) -> Unit {
    /**
     * true maps to "admin" and false to "member". No other role is written here.
     */
    override fun invoke(value: Boolean) {
        selectedRoleState.writeSelectedRole( if (value) "admin" else "member")
    }
}
