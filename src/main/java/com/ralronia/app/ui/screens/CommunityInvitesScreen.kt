/*
 * Shows one community's invite links and lets the user create, copy, share and revoke them. The
 * composable keeps the list, the dialog flags and the form fields in remembered state. The initial
 * load and the create and revoke requests all run through operation, which sets busy and so
 * disables the controls. Create and revoke each call refresh after a successful request, so the
 * list is reloaded from the server. A server error puts its text into error, a thrown exception
 * puts in a generic message, and whichever text is set appears in the error dialog until it is
 * closed.
 */
package com.ralronia.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.CommunityInviteRequest
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityInviteDto
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.errorText
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun CommunityInvitesScreen(
    id: Long,
    title: String,
    apiOverride: RalroNiaApi? = null,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Remembered per apiOverride, so recomposition reuses one API instance; without an override,
    // one is built from a SessionStore over the current context.
    val repository = remember(apiOverride) { apiOverride ?: ApiFactory.create(SessionStore(context)) }
    val scope = rememberCoroutineScope()
    // Keyed on id, so opening another community starts from an empty list rather than the previous
    // community's links.
    var links by remember(id) { mutableStateOf(emptyList<CommunityInviteDto>()) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var creating by remember { mutableStateOf(false) }
    var revoking by remember { mutableStateOf<CommunityInviteDto?>(null) }
    var label by remember { mutableStateOf("") }
    // Expiry is held in seconds: the default is 7 × 86,400 = 604,800. In the dialog chips, 0 here
    // and 0 for maxUses stand for "no term" and "no limit".
    var expiresIn by remember { mutableIntStateOf(7 * 24 * 60 * 60) }
    var maxUses by remember { mutableIntStateOf(0) }

    // On success the list is replaced, and a null body becomes an empty list. On an error response
    // the old list stays and only error is set. Exceptions are not caught here; they reach
    // operation's catch.
    suspend fun refresh() {
        val response = repository.communityInvites(id)
        if (response.isSuccessful) {
            links = response.body() ?: emptyList()
        } else {
            error = response.errorText()
        }
    }

    // Runs one action at a time; any failure is reported as a connection problem.
    fun operation(action: suspend () -> Unit) {
        // A call made while another is running is dropped, not queued. Because busy is set before
        // launch, a second tap in the same frame is dropped too.
        if (busy) return
        busy = true
        scope.launch {
            try {
                action()
            } catch (e: Exception) {
                error = "Не удалось выполнить действие. Проверьте соединение."
            } finally {
                // Reset in finally, so the buttons come back on after a success, an error response
                // or an exception.
                busy = false
            }
        }
    }

    // Restarts whenever id changes, loading that community's invites through the same busy guard.
    LaunchedEffect(id) { operation { refresh() } }
    BackHandler(onBack = onBack)

    Scaffold(
        topBar = { TopAppBar(title = { TopBarTitle() }, navigationIcon = { BackNavigationIcon(onBack = onBack) }) },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text("Управляйте ссылками-приглашениями для доступа в сообщество.", color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.fillMaxWidth())
                }
            }
            item {
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The weighted column takes the width the button leaves. For example, one
                    // active link used 3 times plus one revoked link used 2 times reads "1
                    // активная, 5 входов".
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("Ссылки доступа", style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        // The first count is the number of active links, and the second is the total
                        // useCount across all of them.
                        Text(
                            pluralExpr(links.count { !it.revoked && !it.expired && it.active }, "активная", "активные", "активных") + ", " +
                                pluralExpr(links.sumOf { it.usage_count }, "вход", "входа", "входов"),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // Only opens the dialog; the request itself is sent from the dialog's confirm
                    // button.
                    Button(onClick = { creating = true }, enabled = !busy, shape = RoundedCornerShape(18.dp)) { CreateSessionLabel() }
                }
            }
            // Also shown before the first load finishes, since links starts empty.
            if (links.isEmpty()) item { EmptyState("Приглашений пока нет", "Создайте ссылку, чтобы открыть доступ или получить новых участников.", Icons.Rounded.Link) }
            // Keying by invite id keeps each row's identity stable when refresh replaces the list.
            items(links, key = { it.id }) { invite ->
                CommunityInviteRow(
                    invite = invite,
                    enabled = !busy,
                    onCopy = { copyText(context, "Приглашение в сообщество", it) },
                    onShare = { shareText(context, "Приглашение в сообщество", it) },
                    onRevoke = { revoking = invite },
                )
            }
            item { Spacer(Modifier.height(32.dp)) }
        }
    }

    if (creating) {
        // Outside taps are ignored while busy, so the dialog stays open during a request. On
        // success the confirm callback closes it, clears the name and refreshes inside the same
        // operation, so busy stays set through the reload. On failure only error is set, so the
        // dialog stays open with the entered values for another try.
        AlertDialog(
            onDismissRequest = { if (!busy) creating = false },
            title = { CreateInviteTitle() },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(label, { label = it }, label = { NameLabel() }, singleLine = true, shape = RoundedCornerShape(18.dp))
                    Text("Срок действия", style = MaterialTheme.typography.labelLarge)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                        // Each chip stores days × 86,400 seconds, for example 30 → 2,592,000. The
                        // stored values all differ, so exactly one chip matches expiresIn. Labels
                        // read "1 день", "7 дней", "30 дней" and "90 дней".
                        listOf(1, 7, 30, 90, 0).forEach { value -> FilterChip(expiresIn == value * 24 * 60 * 60 || (value == 0 && expiresIn == 0), { expiresIn = value * 24 * 60 * 60 }, { 
                            Text(if (value == 0) "Без срока" else pluralExpr(value, "день", "дня", "дней"))
                        }) }
                    }
                    Text("Лимит вступлений", style = MaterialTheme.typography.labelLarge)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                        // maxUses is stored directly; 0 is shown as "Без лимита".
                        listOf(1, 5, 10, 25, 50, 0).forEach { value -> FilterChip(maxUses == value, { maxUses = value }, { Text(if (value == 0) "Без лимита" else value.toString()) }) }
                    }
                }
            },
            confirmButton = { TextButton({ operation { create(repository, id, label, expiresIn, maxUses, { error = it }) { creating = false; label = ""; refresh() } } }, enabled = !busy) { CreateLabel() } },
            dismissButton = { TextButton({ creating = false }, enabled = !busy) { CancelLabel() } },
        )
    }
    // The dialog holds the invite captured when Revoke was tapped. Its buttons are not tied to
    // busy, but operation still drops a repeat tap while a request runs. Success clears revoking
    // and reloads the list.
    revoking?.let { invite ->
        AlertDialog(
            onDismissRequest = { revoking = null },
            title = { RevokeInviteTitle() },
            text = {
                Text("Ссылка станет недоступной для новых вступлений. Продолжить?")
            },
            confirmButton = { TextButton({ operation { revoke(repository, id, invite, { error = it }) { revoking = null; refresh() } } }) { RevokeInviteLabel() } },
            dismissButton = { TextButton({ revoking = null }) { KeepLabel() } },
        )
    }
    // Shown over any other open dialog; closing it only clears the message.
    error?.let {
        AlertDialog(
            onDismissRequest = { error = null },
            confirmButton = { TextButton({ error = null }) { ClosePlainLabel() } },
            text = { Text(it) },
        )
    }
}

// The screen's labels, its invite row, and the create and revoke requests.
@Composable private fun TopBarTitle() = Text("Приглашения")
@Composable private fun BackNavigationIcon(onBack: () -> Unit) = CommunityManagementBackButton(onBack)()
@Composable private fun CreateSessionLabel() = Text("Создать")
@Composable private fun CreateInviteTitle() = Text("Новая ссылка")
@Composable private fun NameLabel() = Text("Название ссылки")
@Composable private fun CreateLabel() = Text("Создать ссылку")
@Composable private fun CancelLabel() = Text("Отмена")
@Composable private fun RevokeInviteTitle() = Text("Отозвать ссылку?")
@Composable private fun RevokeInviteLabel() = Text("Отозвать")
@Composable private fun KeepLabel() = Text("Оставить")
@Composable private fun ClosePlainLabel() = Text("Закрыть")

/** "1 вход", "3 входа", "5 входов": the Russian plural form that follows the count. */
private fun pluralExpr(count: Int, one: String, few: String, many: String): String {
    // The 11..14 test must come first: 11 → "11 входов", not the singular form. Then 21 → "21
    // вход", 22 → "22 входа", and 112 → "112 входов", because 112 % 100 is 12.
    val word = when {
        count % 100 in 11..14 -> many
        count % 10 == 1 -> one
        count % 10 in 2..4 -> few
        else -> many
    }
    return "$count $word"
}

@Composable
private fun CommunityInviteRow(
    invite: CommunityInviteDto,
    enabled: Boolean,
    onCopy: (String) -> Unit,
    onShare: (String) -> Unit,
    onRevoke: () -> Unit,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // A blank label falls back to a generic title.
        Text(invite.label.ifBlank { "Пригласительная ссылка" }, style = MaterialTheme.typography.titleSmall)
        Text(invite.url, color = MaterialTheme.colorScheme.primary)
        // The first match wins, so a link that is both revoked and expired shows as revoked. A
        // link that is neither but has active false gets the limit-reached text.
        val status = when {
            invite.revoked -> "Отозвана"
            invite.expired -> "Срок действия истёк"
            !invite.active -> "Лимит вступлений достигнут"
            else -> "Активна"
        }
        // With usage_count 3 and usage_limit 10 this reads "Активна · вступили: 3 из 10". A limit
        // of 0 drops the " из" part.
        Text(
            "$status · вступили: ${invite.usage_count}" + if (invite.usage_limit > 0) " из ${invite.usage_limit}" else "",
            style = MaterialTheme.typography.labelMedium,
        )
        Row {
            TextButton({ onCopy(invite.url) }) { Text("Копировать") }
            TextButton({ onShare(invite.url) }) { Text("Поделиться") }
            // Hidden for revoked or expired links but shown for limit-reached ones. Copy and Share
            // ignore enabled and work even while busy.
            if (!invite.revoked && !invite.expired) TextButton(onRevoke, enabled = enabled) { Text("Отозвать") }
        }
    }
}

internal fun copyText(context: Context, label: String, text: String) {
    // If the clipboard service is unavailable, the safe call skips copying without any message.
    context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText(label, text))
}

internal fun shareText(context: Context, subject: String, text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text)
    // The chooser has no title. The new-task flag allows starting it from a context that is not an
    // Activity.
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

private suspend fun create(api: RalroNiaApi, id: Long, label: String, expiresIn: Int, maxUses: Int, onError: (String) -> Unit, onDone: suspend () -> Unit) {
    // Only the label is trimmed; expiresIn in seconds and maxUses are sent as the dialog set them.
    val response = api.createCommunityInvite(id, CommunityInviteRequest(label.trim(), expiresIn, maxUses))
    // onDone is a suspend function, so the caller can chain refresh inside the same operation; it
    // runs only when the response succeeds.
    if (response.isSuccessful) onDone() else onError(response.errorText())
}

private suspend fun revoke(api: RalroNiaApi, id: Long, invite: CommunityInviteDto, onError: (String) -> Unit, onDone: suspend () -> Unit) {
    // The request addresses the invite by the community id together with the invite's own id.
    val response = api.revokeCommunityInvite(id, invite.id)
    if (response.isSuccessful) onDone() else onError(response.errorText())
}
