/*
 * Stores invite code edits uppercased, so typing "ab12" keeps "AB12" in the shared state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class InviteCodeInput(
    private val invite: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        invite.value = value.uppercase()
    }
}
