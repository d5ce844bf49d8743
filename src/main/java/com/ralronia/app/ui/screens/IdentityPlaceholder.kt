/*
 * Example hint for the identity field: exact "phone" gives a sample phone number, and every other
 * kind gives a sample email.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun IdentityPlaceholder(identityKind: MutableState<String>) {
    Text(
        if (identityKind.value == "phone") {
            "+7 999 123-45-67"
        } else {
            "name@example.com"
        },
    )
}
