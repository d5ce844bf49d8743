/*
 * Stores typed e-mail text unchanged; trimming happens only when SecurityActionCoroutine sends it.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SecurityEmailChange(
    private val email: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) { email.value = it }
}
