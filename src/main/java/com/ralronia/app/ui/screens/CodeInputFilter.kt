package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CodeInputFilter(
    private val code: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Input longer than 8 characters is ignored; otherwise only its digits are kept.
        if (value.length <= 8) {
            // Example: "12-34" becomes "1234"; a nine-character paste leaves the code unchanged.
            code.value = value.filter { it.isDigit() }
        }
    }
}
