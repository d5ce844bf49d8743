/*
 * Label for the identity field: only the exact value "phone" gives the phone-number label, and
 * anything else shows "Email".
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun IdentityKindLabel(identityKind: MutableState<String>) {
    Text(
        if (identityKind.value == "phone") {
            "Номер телефона"
        } else {
            "Email"
        },
    )
}
