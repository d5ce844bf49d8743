/*
 * Shows the sign-in form: an identifier field, a masked password field with a visibility toggle, a
 * submit button and a button that opens registration. The field contents and the toggle live in
 * rememberSaveable holders, so they survive configuration changes and process recreation. The
 * change and submit handlers are built from those holders rather than from their string values.
 * While busy is true, both buttons are disabled, and the submit button's content is chosen from
 * busy.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Sign-in: an identifier (username, email or phone) and a password. onLogin gets both as typed;
 * the view model checks them and reports errors through the app's message.
 */
@Composable
fun LoginScreen(
    busy: Boolean,
    onLogin: (String, String) -> Unit,
    onRegister: () -> Unit,
    snackbarHost: @Composable () -> Unit,
) {
    // Starts empty; rememberSaveable keeps what was typed across recreation.
    val identifier = rememberSaveable { mutableStateOf("") }
    val password = rememberSaveable { mutableStateOf("") }
    // False by default, so the password starts masked.
    val showPassword = rememberSaveable { mutableStateOf(false) }
    // Keyed on the holder instance, which stays the same across recompositions, so each handler
    // object is built only once.
    val onIdentifier = remember(identifier) { LoginIdentifierChanged(identifier) }
    val onPassword = remember(password) { LoginPasswordChanged(password) }
    // Keyed only on onLogin, so a new onLogin lambda from the parent rebuilds the action. It
    // receives the holders, not their current strings.
    val onSubmit = remember(onLogin) { LoginSubmitAction(onLogin, identifier, password) }
    Scaffold(snackbarHost = snackbarHost) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A fixed title shown the same in every locale.
            Text("Lynx", style = MaterialTheme.typography.headlineLarge)
            OutlinedTextField(
                value = identifier.value,
                onValueChange = onIdentifier,
                label = { Text("Username, email или телефон") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Masked by PasswordVisualTransformation unless showPassword is true.
            // KeyboardType.Password asks the keyboard for password-style input.
            OutlinedTextField(
                value = password.value,
                onValueChange = onPassword,
                label = { Text("Пароль") },
                singleLine = true,
                visualTransformation = if (showPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                trailingIcon = { LoginPasswordVisibilityToggleButton(showPassword)() },
                modifier = Modifier.fillMaxWidth(),
            )
            // enabled = !busy blocks repeated submits while a sign-in is under way.
            Button(
                onClick = onSubmit,
                enabled = !busy,
                modifier = Modifier.fillMaxWidth().height(48.dp),
            ) { with(LoginButtonContent(busy)) { invoke() } }
            // Also disabled while busy, so registration cannot start during a sign-in.
            TextButton(onClick = onRegister, enabled = !busy) { Text("Создать аккаунт") }
        }
    }
}
