/*
 * Renders an optional single-line username field whose every edit is written straight back to the
 * caller's state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun CommunityCreateUsernameField(username: MutableState<String>) {
    val value = username.value
    // Each edit is cut to its first 32 characters, so pasting 40 characters stores only 32 and the
    // rest is dropped without notice.
    OutlinedTextField(
        value = value,
        onValueChange = { username.value = it.take(32) },
        label = { Text("Имя пользователя") },
        supportingText = { Text("Необязательно") },
        singleLine = true,
        shape = RoundedCornerShape(24.dp),
        modifier = Modifier.fillMaxWidth(),
    )
}
