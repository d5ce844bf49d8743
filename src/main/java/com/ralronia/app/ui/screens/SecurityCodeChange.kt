/*
 * Keeps only the digits of typed text, capped at six: e.g. "12a34-5678" becomes "123456".
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SecurityCodeChange(
    private val code: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        code.value = it.filter(Char::isDigit).take(6)
    }
}
