/*
 * Runs registration as a small state machine over RegisterStep, held in remembered state. The
 * server settings decide which steps appear: with neither email nor phone on offer the identity
 * step gives way to the profile step, and when a verified identity isn't required the user can
 * skip to it. The code request, code check and final submit go out through the caller's callbacks,
 * wrapped in action classes that receive the step, challenge, code, token and hint states. Every
 * button is disabled while busy.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.AuthChallengeResponse
import com.ralronia.app.data.AuthChallengeVerifyResponse
import com.ralronia.app.data.RegistrationSettingsDto

/**
 * Registration in up to three steps: IDENTITY asks for a code to an email or phone, CODE checks
 * it and PROFILE sends the account with the verification token. Where no identity can be
 * confirmed the screen starts at PROFILE.
 */
@Composable
fun RegisterScreen(
    settings: RegistrationSettingsDto,
    busy: Boolean,
    onBack: () -> Unit,
    onLoadSettings: () -> Unit,
    onRequestCode: (String, String, (AuthChallengeResponse) -> Unit) -> Unit,
    onVerifyCode: (String, String, (AuthChallengeVerifyResponse) -> Unit) -> Unit,
    onRegister: (String, String, String, String, String) -> Unit,
    snackbarHost: @Composable () -> Unit,
) {
    // The stored step; the step actually drawn is computed below and can differ from it.
    val step = remember { mutableStateOf(RegisterStep.IDENTITY) }
    val identityKind = remember { mutableStateOf("email") }
    val identityTarget = remember { mutableStateOf("") }
    val challenge = remember { mutableStateOf<AuthChallengeResponse?>(null) }
    val code = remember { mutableStateOf("") }
    val verificationToken = remember { mutableStateOf("") }
    // Hint of a confirmed identity; it is shown only together with a non-blank verification token.
    val verifiedHint = remember { mutableStateOf("") }
    val invite = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val displayName = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val passwordAgain = remember { mutableStateOf("") }
    val showPassword = remember { mutableStateOf(false) }
    // Asks for the registration settings once when the screen first appears; the settings
    // parameter changes when they arrive.
    LaunchedEffect(Unit) { onLoadSettings() }
    // Runs again on each new settings value; it only switches the default to phone when email is
    // unavailable and never switches back to email.
    LaunchedEffect(settings) {
        if (!settings.email_available && settings.phone_available) identityKind.value = "phone"
    }
    val identityOffered = settings.email_available || settings.phone_available
    // Example: with both unavailable and step still IDENTITY, PROFILE is drawn while step keeps
    // IDENTITY; the back button receives step, not shown.
    val shown = if (step.value == RegisterStep.IDENTITY && !identityOffered) RegisterStep.PROFILE else step.value
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Регистрация") },
                navigationIcon = { RegisterBackButton(settings, onBack, step, verificationToken) },
            )
        },
        snackbarHost = snackbarHost,
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            when (shown) {
                RegisterStep.IDENTITY -> {
                    // The chips appear only when both kinds are offered; otherwise the kind stays
                    // at its default or at the phone switch above.
                    if (settings.email_available && settings.phone_available) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            FilterChip(identityKind.value != "phone", ResetIdentityAction(identityKind, identityTarget), { Text("Email") })
                            // Switching to phone clears the typed target, so text typed for email
                            // doesn't carry over.
                            FilterChip(identityKind.value == "phone", { identityKind.value = "phone"; identityTarget.value = "" }, { Text("Телефон") })
                        }
                    }
                    // The change handler is remembered so one instance is kept across
                    // recompositions; label and placeholder follow the chosen kind.
                    OutlinedTextField(
                        value = identityTarget.value,
                        onValueChange = remember { IdentityTargetChanged(identityTarget) },
                        label = { IdentityKindLabel(identityKind) },
                        placeholder = { IdentityPlaceholder(identityKind) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // RequestCodeAction gets the caller's callback plus the kind, target,
                    // challenge, code and step states, and reads them when pressed.
                    Button(
                        onClick = RequestCodeAction(onRequestCode, identityKind, identityTarget, challenge, code, step),
                        enabled = !busy,
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                    ) { RequestCodeButtonContent(busy) }
                    // The skip is offered only when the settings don't require a verified
                    // identity.
                    if (!settings.require_verified_identity) {
                        TextButton(onClick = ProfileStepAction(verificationToken, step)) { Text("Продолжить без подтверждения") }
                    }
                }
                RegisterStep.CODE -> {
                    // Shows the server's delivery hint, or the typed target when there is no
                    // challenge or the hint is blank.
                    Text("Код отправлен: ${challenge.value?.delivery_hint.orEmpty().ifBlank { identityTarget.value }}")
                    // Input passes through CodeInputFilter, and the keyboard is numeric with
                    // hidden digits.
                    OutlinedTextField(
                        value = code.value,
                        onValueChange = remember { CodeInputFilter(code) },
                        label = { Text("Код подтверждения") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Button(
                        onClick = RegisterVerifyAction(onVerifyCode, challenge, code, verificationToken, verifiedHint, step),
                        enabled = !busy,
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                    ) { RegisterButtonContent(busy) }
                    // Goes back to the identity step; the typed target and chosen kind are kept.
                    TextButton(onClick = GoToIdentityStep(step)) { Text("Изменить способ") }
                }
                RegisterStep.PROFILE -> {
                    // Both values must be non-blank, so a skipped verification shows no
                    // confirmation line.
                    if (verifiedHint.value.isNotBlank() && verificationToken.value.isNotBlank()) {
                        Text("Подтверждено: ${verifiedHint.value}")
                    }
                    // The invite field exists only in invite mode.
                    if (settings.registration_mode == "invite") {
                        RegisterField(invite, remember { InviteCodeInput(invite) }, "Invite-код")
                    }
                    RegisterField(username, remember { UsernameInput(username) }, "Username")
                    RegisterField(displayName, remember { DisplayNameInput(displayName) }, "Имя")
                    // Both password fields share showPassword, so one visibility button reveals or
                    // hides both.
                    RegisterField(password, remember { PasswordInput(password) }, "Пароль", showPassword)
                    RegisterField(passwordAgain, remember { PasswordAgainInput(passwordAgain) }, "Пароль ещё раз", showPassword)
                    // SubmitRegistration gets both passwords, the invite, the token, the username
                    // and the display name as states and reads them when pressed.
                    Button(
                        onClick = SubmitRegistration(onRegister, password, passwordAgain, invite, verificationToken, username, displayName),
                        enabled = !busy,
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                    ) { if (busy) CircularProgressIndicator(strokeWidth = 2.dp) else Text("Зарегистрироваться") }
                }
            }
        }
    }
}

/**
 * One text field of the profile step; with showPassword it is a password field with the
 * visibility button.
 */
@Composable
private fun RegisterField(
    value: MutableState<String>,
    onValueChange: (String) -> Unit,
    label: String,
    showPassword: MutableState<Boolean>? = null,
) {
    // Without showPassword this is a plain field with the default keyboard and no trailing icon;
    // with it, the text is masked unless showPassword is true, the keyboard is a password one and
    // the trailing button flips the state.
    OutlinedTextField(
        value = value.value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (showPassword == null || showPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = if (showPassword == null) KeyboardOptions.Default else KeyboardOptions(keyboardType = KeyboardType.Password),
        trailingIcon = showPassword?.let { { PasswordVisibilityButton(it) } },
        modifier = Modifier.fillMaxWidth(),
    )
}
