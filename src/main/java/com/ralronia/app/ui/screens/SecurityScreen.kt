/*
 * Renders the account security screen in Jetpack Compose: recovery information, an inactivity
 * period picker, tiles for sessions and password change, an email link button and account
 * deletion. Most state lives in remembered MutableState holders created in SecurityScreen and
 * passed by reference to the top-level helpers, so closeFlow, navigateBack and runAction change
 * the same values the composition reads. Every network call goes through runAction, which blocks a
 * second launch, raises busy, clears error and puts any failure message into error. The flow
 * string selects a dialog, and email-backed flows first request a challenge, then exchange its
 * code for a verification token before the final call.
 */
package com.ralronia.app.ui.screens

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Smartphone
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.AuthChallengeRequest
import com.ralronia.app.data.AuthChallengeResponse
import com.ralronia.app.data.AuthChallengeVerifyRequest
import com.ralronia.app.data.DeleteAccountRequest
import com.ralronia.app.data.LinkEmailRequest
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SecuritySettingsDto
import com.ralronia.app.data.SessionStore
import com.ralronia.app.RalroNiaApplication
import com.google.gson.JsonParser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Builds the whole screen plus its bottom sheet and dialogs. Taps and dialog buttons only change
 * state holders or start runAction work.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SecurityScreen(
    onBack: () -> Unit,
    onChangePassword: () -> Unit = {},
    onSessions: () -> Unit = {},
) {
    val context = LocalContext.current
    // Remembered, so the store and the API client are built once per composition and not on every
    // recomposition.
    val session = remember { SessionStore(context) }
    val api = remember { ApiFactory.create(session) }
    val scope = rememberCoroutineScope()
    // Each value is kept as a MutableState object and also read through a delegate, so helpers can
    // take the object while the UI reads the value. Null settings means not loaded yet.
    val settingsState = remember { mutableStateOf<SecuritySettingsDto?>(null) }
    val settings by settingsState
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val periodSheetState = remember { mutableStateOf(false) }
    var periodSheet by periodSheetState
    val flowState = remember { mutableStateOf<String?>(null) }
    val flow by flowState
    val warnedState = remember { mutableStateOf(false) }
    val warned by warnedState
    val emailState = remember { mutableStateOf("") }
    val email by emailState
    val passwordState = remember { mutableStateOf("") }
    val password by passwordState
    val codeState = remember { mutableStateOf("") }
    var code by codeState
    val challengeState = remember { mutableStateOf<AuthChallengeResponse?>(null) }
    var challenge by challengeState
    // Only this composable sets and reads notice. No helper receives it.
    var notice by remember { mutableStateOf<String?>(null) }
    // Rebuilt on each recomposition, but always from the same remembered state holders.
    val closeOnDismiss = CloseFlowOnDismiss(flowState, warnedState, emailState, passwordState, codeState, challengeState, errorState)

    // System back does nothing while busy. With a dialog flow open it resets the flow and stays on
    // the screen; only with no flow does it call onBack.
    BackHandler { navigateBack(onBack, busyState, flowState, warnedState, emailState, passwordState, codeState, challengeState, errorState) }

    // The code of a sent challenge is exchanged for the verification token that the action spends.
    suspend fun verified(current: AuthChallengeResponse) =
        securityBody(api.verifyAuthChallenge(AuthChallengeVerifyRequest(current.challenge_id, code))).verification_token
    // Called only after a deletion request succeeds.
    fun loggedOut() = (context.applicationContext as RalroNiaApplication).appViewModel.logout()
    // Keyed on Unit, so settings load once when the screen enters composition. The load runs
    // through runAction, so busy is raised meanwhile and a failure ends up in error.
    LaunchedEffect(Unit) { scope.runAction(busyState, errorState, LoadSettingsAction(api, settingsState)) }

    Scaffold(
        topBar = { TopAppBar(title = { Text("Безопасность") }, navigationIcon = { BackIconButton(onBack, busyState, flowState, warnedState, emailState, passwordState, codeState, challengeState, errorState)() }) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Static recovery card with the irreversibility warning. It reads no state.
            item { Surface(Modifier.fillMaxWidth(), RoundedCornerShape(24.dp), color = MaterialTheme.colorScheme.surface) { Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Icon(Icons.Default.Security, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(36.dp))
                Text("Восстановление", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
                Text("Если вы потеряете доступ к устройству, восстановление потребует тот же аккаунт и защиту восстановления, созданные во время входа.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                Surface(Modifier.fillMaxWidth(), RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.secondaryContainer, contentColor = MaterialTheme.colorScheme.onSecondaryContainer) {
                    Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) { Icon(Icons.Default.Warning, null); Text("Удаление аккаунта необратимо. Сообщения будут скрыты у участников бесед.") }
                }
            } } }
            item { Surface(Modifier.fillMaxWidth(), RoundedCornerShape(22.dp), color = MaterialTheme.colorScheme.surface) { Column {
                Text("Защита восстановления", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(16.dp))
                // Both rows show a placeholder until settings arrive. A null inactive_months is
                // labelled as 1 month. Only the clock row is clickable, and only while not busy.
                listOf(
                    Triple("identity", "Вход с этого устройства", if (settings == null) "Проверяем…" else "Надёжная защита всегда включена"),
                    Triple("clock", "Если я не захожу", if (settings == null) "Проверяем…" else periodLabel(settings?.inactive_months ?: 1)),
                ).forEach { (k, title, supporting) -> ListItem(headlineContent = { Text(title) }, supportingContent = { Text(supporting) }, leadingContent = { Icon(if (k == "identity") Icons.Default.Smartphone else Icons.Default.PauseCircle, null) }, modifier = if (k == "clock") Modifier.clickable(enabled = !busy) { periodSheet = true } else Modifier) }
            } } }
            // Two equal tiles, each given weight 1f of the row. They pass taps straight to the
            // navigation callbacks.
            item { Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Surface(Modifier.weight(1f).clickable { onSessions() }, RoundedCornerShape(22.dp), color = MaterialTheme.colorScheme.surface) { Column(Modifier.padding(16.dp), Arrangement.spacedBy(12.dp)) { Icon(Icons.Default.Devices, null, tint = MaterialTheme.colorScheme.primary); Text("Сессии устройств", fontWeight = FontWeight.SemiBold); Text("Проверить активные устройства", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) } }
                Surface(Modifier.weight(1f).clickable { onChangePassword() }, RoundedCornerShape(22.dp), color = MaterialTheme.colorScheme.surface) { Column(Modifier.padding(16.dp), Arrangement.spacedBy(12.dp)) { Icon(Icons.Default.Key, null, tint = MaterialTheme.colorScheme.primary); Text("Пароль", fontWeight = FontWeight.SemiBold); Text("Сменить пароль", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) } }
            } }
            // Shown only after a successful email link sets the notice.
            notice?.let { item { Surface(Modifier.fillMaxWidth(), RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.secondaryContainer, contentColor = MaterialTheme.colorScheme.onSecondaryContainer) { Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) { Icon(Icons.AutoMirrored.Filled.Send, null); Text(it) } } } }
            // The error item appears whenever error is set. It also appears behind an open dialog,
            // which shows the same text.
            error?.let { item { SettingsErrorItem(it, settingsState, api, scope, busyState, errorState)(this) } }
            // The check is on false exactly, so while settings are null (not loaded) the link
            // button stays hidden.
            if (settings?.has_email == false) item { OutlinedButton(onClick = LinkIdentityAction(flowState, warnedState, emailState, passwordState, codeState, challengeState, errorState), enabled = !busy, modifier = Modifier.fillMaxWidth()) { Icon(Icons.Default.Email, null); Spacer(Modifier.width(8.dp)); Text("Привязать почту") } }
            // The danger card starts the deletion flow. The button is disabled while any action is
            // running.
            item { Surface(Modifier.fillMaxWidth(), RoundedCornerShape(22.dp), color = MaterialTheme.colorScheme.error.copy(alpha = 0.08f)) { Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) { Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) { Icon(Icons.Default.DeleteForever, null, tint = MaterialTheme.colorScheme.error); Column { Text("Удалить аккаунт навсегда", fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.error); Text("Удалятся профиль, токены и сессии. Сообщения в чатах будут анонимизированы самоуничтожением.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) } }; Button(onClick = DeleteAccountClickAction(flowState, warnedState, emailState, passwordState, codeState, challengeState, errorState), enabled = !busy, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error), modifier = Modifier.fillMaxWidth()) { Text("Удалить аккаунт") } } } }
        }
    }
    // Dismissal is ignored while busy, so the sheet stays open during a period update.
    if (periodSheet) ModalBottomSheet(onDismissRequest = { if (!busy) periodSheet = false }) {
        Text("Если я не захожу", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp))
        // A fixed set of choices. A check mark is shown next to the month count that equals the
        // loaded inactive_months.
        listOf(1, 3, 6, 12, 18, 24).forEach { months ->
            ListItem(headlineContent = { Text(periodLabel(months)) }, trailingContent = { if (settings?.inactive_months == months) Icon(Icons.Default.Check, null) }, modifier = Modifier.clickable(enabled = !busy, onClick = UpdatePeriodAction(api, months, settingsState, periodSheetState, scope, busyState, errorState)))
        }
        Spacer(Modifier.height(24.dp))
    }
    // First step of deletion: while flow is account_delete and warned is false, only this warning
    // shows. The editing dialog below is hidden until warned turns true.
    if (flow == "account_delete" && !warned) AlertDialog(onDismissRequest = closeOnDismiss, icon = { Icon(Icons.Default.Warning, null) }, title = { Text("Удалить аккаунт навсегда?") }, text = { Text("Удаление аккаунта необратимо.") }, confirmButton = { TextButton(onClick = DismissWarningAction(warnedState), colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)) { Text("Понятно") } }, dismissButton = { TextButton(onClick = closeOnDismiss) { Text("Отмена") } })
    // Opens for any flow other than account_delete, and for account_delete once warned. The title
    // prefers the code step whenever a challenge exists. Otherwise it follows the flow.
    if (flow != null && (flow != "account_delete" || warned)) AlertDialog(onDismissRequest = { if (!busy) closeOnDismiss() }, title = { Text(when { challenge != null -> "Код подтверждения"; flow == "link_identity" -> "Привязать почту"; else -> "Подтвердить удаление" }) }, text = { Column(verticalArrangement = Arrangement.spacedBy(12.dp)) { when {
        // Without a linked email, deletion is confirmed by the current password alone.
        flow == "account_delete" && settings?.has_email != true -> { Text("Введите текущий пароль. Нажатие «Удалить навсегда» окончательно удалит аккаунт."); OutlinedTextField(value = password, onValueChange = SecurityPasswordChange(passwordState), label = { Text("Текущий пароль") }, singleLine = true, enabled = !busy, visualTransformation = PasswordVisualTransformation()) }
        // expires_in is divided by 60 as an Int, so 300 seconds shows 5 min and 90 shows 1 min.
        // «Изменить почту» clears the challenge and code, which returns the dialog to email entry
        // with the typed email kept.
        challenge != null -> { Text("Код отправлен на ${challenge?.delivery_hint}. Он действует ${challenge!!.expires_in / 60} мин."); OutlinedTextField(value = code, onValueChange = SecurityCodeChange(codeState), label = { Text("Код из 6 цифр") }, singleLine = true, enabled = !busy, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)); TextButton(onClick = { challenge = null; code = ""; error = null }, enabled = !busy) { Text("Изменить почту") } }
        else -> { Text(if (flow == "account_delete") "Введите привязанную почту ${settings?.email_hint.orEmpty()}. Мы отправим код для удаления аккаунта." else "Отправим на эту почту код из 6 цифр."); OutlinedTextField(value = email, onValueChange = SecurityEmailChange(emailState), label = { Text("Email") }, singleLine = true, enabled = !busy, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)) }
    }; error?.let { Text(it, color = MaterialTheme.colorScheme.error) }; if (busy) LinearProgressIndicator(Modifier.fillMaxWidth()) } }, confirmButton = {
        val deleting = flow == "account_delete"
        val passwordOnly = deleting && settings?.has_email != true
        val finalStep = passwordOnly || challenge != null
        val ready = when {
            // Which field must be filled depends on the step. Password-only deletion needs any
            // non-empty password, email entry needs an '@' (so "a@b" passes), and the code step
            // needs exactly six characters.
            passwordOnly -> password.isNotEmpty()
            challenge == null -> email.contains('@')
            else -> code.length == 6
        }
        TextButton(onClick = { scope.runAction(busyState, errorState) {
            // Copied to a local val so the when sees one value and can smart-cast it to non-null
            // in the later branches, which a delegated var does not allow.
            val current = challenge
            when {
                // Deletion is marked pending before the request; after it the view model logs out.
                passwordOnly -> { session.setDeletionPending(true); securityBody(api.deleteAccount(DeleteAccountRequest(password = password))); loggedOut() }
                // Email is trimmed and lowercased before the code is requested; both confirm calls
                // then spend the challenge's verification token.
                current == null -> { challenge = securityBody(api.requestAuthChallenge(AuthChallengeRequest("email", email.trim().lowercase(), if (deleting) "account_delete" else "link_identity"))) }
                // Reached only with a challenge present. The code is verified first, so a wrong
                // code throws before deletion is marked pending.
                deleting -> { val token = verified(current); session.setDeletionPending(true); securityBody(api.deleteAccount(DeleteAccountRequest(verification_token = token))); loggedOut() }
                else -> {
                    // The link call runs only after verification succeeds. If either call fails,
                    // the flow stays open with its fields intact and error shows the message.
                    securityBody(api.linkEmail(LinkEmailRequest(verified(current))))
                    closeFlow(flowState, warnedState, emailState, passwordState, codeState, challengeState, errorState)
                    // Loaded again, so has_email and the link button reflect the new state.
                    loadSettings(api, settingsState)
                    notice = "Защита восстановления обновлена."
                }
            }
        } }, enabled = !busy && ready, colors = ButtonDefaults.textButtonColors(contentColor = if (deleting && finalStep) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)) { Text(if (deleting && finalStep) "Удалить навсегда" else if (finalStep) "Подтвердить" else "Получить код") }
    }, dismissButton = { TextButton(onClick = CloseFlowOnChallenge(flowState, warnedState, emailState, passwordState, codeState, challengeState, errorState), enabled = !busy) { Text("Отмена") } })
}

/**
 * 1, 3 and 24 have their own word forms. Every other count uses the "месяцев" form.
 */
internal fun periodLabel(months: Int) = when (months) { 1 -> "1 месяц"; 3, 24 -> "$months месяца"; else -> "$months месяцев" }

/**
 * Resets every dialog field to its starting value and closes any open dialog. Clearing warned
 * means the next deletion attempt shows the warning again.
 */
internal fun closeFlow(
    flow: MutableState<String?>,
    warned: MutableState<Boolean>,
    email: MutableState<String>,
    password: MutableState<String>,
    code: MutableState<String>,
    challenge: MutableState<AuthChallengeResponse?>,
    error: MutableState<String?>,
) {
    flow.value = null
    warned.value = false
    email.value = ""
    password.value = ""
    code.value = ""
    challenge.value = null
    error.value = null
}

/**
 * Shared by the system back handler and the top-bar back button, so both give the same order:
 * ignore while busy, close an open flow, otherwise leave.
 */
internal fun navigateBack(
    onBack: () -> Unit,
    busyState: MutableState<Boolean>,
    flowState: MutableState<String?>,
    warnedState: MutableState<Boolean>,
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    codeState: MutableState<String>,
    challengeState: MutableState<AuthChallengeResponse?>,
    errorState: MutableState<String?>,
) {
    // Leaving or resetting mid-request is blocked, so a running action never finishes into a reset
    // flow or a disposed screen.
    if (busyState.value) return
    if (flowState.value != null) {
        closeFlow(flowState, warnedState, emailState, passwordState, codeState, challengeState, errorState)
    } else {
        onBack()
    }
}

/**
 * Starts one action at a time. busy is set synchronously before launch, so a second tap in the
 * same frame is rejected at the guard. The action runs in the caller's scope, which for this
 * screen is tied to its composition.
 */
internal fun CoroutineScope.runAction(busy: MutableState<Boolean>, error: MutableState<String?>, action: suspend () -> Unit) {
    if (busy.value) return
    busy.value = true
    error.value = null
    launch {
        try {
            action()
        } catch (cause: CancellationException) {
            // Rethrown so that cancellation, for example when the screen leaves composition and
            // its scope is cancelled, is not shown as an error. The finally block still clears
            // busy.
            throw cause
        } catch (cause: Exception) {
            // A message of 250 characters or more, or a null message, is replaced by the generic
            // text. Shorter messages, including server detail strings from securityBody, are shown
            // as they are.
            error.value = cause.message?.takeIf { it.length < 250 }
                ?: "Не удалось выполнить действие. Повторите попытку."
        } finally {
            busy.value = false
        }
    }
}

/**
 * On failure securityBody throws, so the previously loaded settings stay in place and runAction
 * reports the error.
 */
internal suspend fun loadSettings(api: RalroNiaApi, settingsState: MutableState<SecuritySettingsDto?>) {
    settingsState.value = securityBody(api.securitySettings())
}

/**
 * Turns a Retrofit response into its body or an IllegalStateException whose message the UI shows
 * as is. On failure, the error body is parsed as a JSON object and its "detail" string is used.
 * Any parse problem (no body, not an object, missing or non-string detail) falls back to the
 * generic text with the HTTP code, for example "(500)".
 */
internal fun <T> securityBody(response: retrofit2.Response<T>): T {
    if (!response.isSuccessful) throw IllegalStateException(runCatching { JsonParser.parseString(response.errorBody()?.string()).asJsonObject["detail"].asString }.getOrNull() ?: "Не удалось выполнить действие (${response.code()})")
    // A successful response with a null body is still treated as a failure, so callers always
    // receive a non-null value.
    return response.body() ?: throw IllegalStateException("Пустой ответ сервера")
}
