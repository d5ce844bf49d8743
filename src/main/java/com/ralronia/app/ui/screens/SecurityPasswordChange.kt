/*
 * Stores typed password text as is; SecurityActionCoroutine sends it untrimmed in
 * DeleteAccountRequest.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SecurityPasswordChange(
    private val password: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) { password.value = it }
}
