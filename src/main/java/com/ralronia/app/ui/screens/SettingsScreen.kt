/*
 * Draws every settings page from one page state and sends back presses through settingsBack.
 * SettingsScreen holds the page, the pages that back returns to from devices and updates, and the
 * flags of the open dialogs. The security, data-storage and notifications pages replace the whole
 * screen, while the rest share one Scaffold whose content animates between pages. The four privacy
 * detail pages share one layout and one exceptions dialog, picked by ExceptionKind. The updates
 * page loads its history and runs checks by bumping counters that restart LaunchedEffects.
 */
package com.ralronia.app.ui.screens

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.ralronia.app.AppUpdateInfo
import com.ralronia.app.AppUpdateManager
import com.ralronia.app.MainActivity
import com.ralronia.app.data.AppAppearancePrefs
import com.ralronia.app.data.AuthSessionDto
import com.ralronia.app.data.CallNotificationPrefs
import com.ralronia.app.data.ChatAppearancePrefs
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.data.PowerSavingPrefs
import com.ralronia.app.data.SocialUiPrefs
import com.ralronia.app.data.UserDto
import com.ralronia.app.ui.components.LynxChoiceDialog
import com.ralronia.app.ui.components.UpdateReleaseNotes
import com.ralronia.app.ui.icons.LynxIcons
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * All settings pages over one page state: the main list, privacy (last seen, calls, followers and
 * following lists, each with exceptions), security, devices, notifications, data and storage,
 * appearance, power saving, updates and about. Back walks up the pages, then leaves through onBack.
 */
@Composable
fun SettingsScreen(
    user: UserDto?,
    callPrivacy: String,
    callExceptions: List<ChatPeerDto>,
    callCandidates: List<ChatPeerDto>,
    lastSeenPrivacy: String,
    lastSeenExceptions: List<ChatPeerDto>,
    followersPrivacy: String,
    followersExceptions: List<ChatPeerDto>,
    followingPrivacy: String,
    followingExceptions: List<ChatPeerDto>,
    busy: Boolean,
    authSessions: List<AuthSessionDto>,
    onBack: () -> Unit,
    onLoadAuthSessions: () -> Unit,
    onRevokeAuthSession: (String) -> Unit,
    onSetAuthDeviceTrusted: (String, Boolean) -> Unit,
    onRevokeOtherAuthSessions: () -> Unit,
    onUpdateCallPrivacy: (String) -> Unit,
    onAddCallException: (String) -> Unit,
    onRemoveCallException: (String) -> Unit,
    onSearchCallCandidates: (String) -> Unit,
    onUpdateLastSeenPrivacy: (String) -> Unit,
    onAddLastSeenException: (String) -> Unit,
    onRemoveLastSeenException: (String) -> Unit,
    onUpdateFollowersPrivacy: (String) -> Unit,
    onAddFollowersPrivacyException: (String) -> Unit,
    onRemoveFollowersPrivacyException: (String) -> Unit,
    onUpdateFollowingPrivacy: (String) -> Unit,
    onAddFollowingPrivacyException: (String) -> Unit,
    onRemoveFollowingPrivacyException: (String) -> Unit,
    onChangePassword: (String, String, String, () -> Unit) -> Unit,
    onClearLocalCache: () -> Unit,
    onLogout: () -> Unit,
) {
    val context = LocalContext.current
    // The page starts at MAIN each time the settings screen enters composition.
    val page = remember { mutableStateOf(SettingsPage.MAIN) }
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Where back leads from DEVICES and UPDATES; whatever opens those pages sets these first, as
    // SecurityDevicesPageAction does with SECURITY.
    val devicesBackPage = remember { mutableStateOf(SettingsPage.MAIN) }
    val updatesBackPage = remember { mutableStateOf(SettingsPage.MAIN) }
    // Non-null opens the exceptions dialog for that kind over whatever page is showing.
    val exceptionKind = remember { mutableStateOf<ExceptionKind?>(null) }
    val languageDialog = remember { mutableStateOf(false) }
    val passwordOpen = remember { mutableStateOf(false) }
    val supportOpen = remember { mutableStateOf(false) }
    val socialPrefs = remember { SocialUiPrefs(context) }
    // Seeded once from the stored preference; NotificationSettings writes both this state and the
    // preference on each toggle.
    val reactionNotifications = remember { mutableStateOf(socialPrefs.reactionNotificationsEnabled()) }
    val fullScreenCalls = remember { mutableStateOf(CallNotificationPrefs.fullScreen(context)) }
    // Writes the flag back on each change; it also runs once on first composition and rewrites the
    // value just read.
    LaunchedEffect(fullScreenCalls.value) { CallNotificationPrefs.setFullScreen(context, fullScreenCalls.value) }
    // Rebuilt only when onBack changes, so the same instance serves every system back press.
    val back = remember(onBack) {
        settingsBackAction(onBack, exceptionKind, languageDialog, passwordOpen, page, updatesBackPage, devicesBackPage)
    }
    // System back uses this action; the pages below get their own back actions built from the same
    // holders.
    BackHandler(onBack = back)
    when (page.value) {
        // These pages draw their own top bar and handle back themselves.
        SettingsPage.SECURITY -> SecurityScreen(
            onBack = SecurityBackAction(onBack, exceptionKind, languageDialog, passwordOpen, page, updatesBackPage, devicesBackPage),
            onChangePassword = OpenPasswordDialog(passwordOpen),
            onSessions = SecurityDevicesPageAction(authSessions, onLoadAuthSessions, devicesBackPage, page),
        )
        SettingsPage.DATA_STORAGE -> DataStorageScreen(
            onBack = DataStorageBackAction(onBack, exceptionKind, languageDialog, passwordOpen, page, updatesBackPage, devicesBackPage),
            onClearLocalCache = onClearLocalCache,
        )
        SettingsPage.NOTIFICATIONS -> NotificationSettingsPage(
            onBack = NotificationsBackAction(onBack, exceptionKind, languageDialog, passwordOpen, page, updatesBackPage, devicesBackPage),
        )
        else -> Scaffold(
            snackbarHost = { SnackbarHost(snackbar) },
            topBar = { SettingsTopBarContent(onBack, exceptionKind, languageDialog, passwordOpen, page, updatesBackPage, devicesBackPage).Content() },
        ) { padding ->
            AnimatedContent(page.value, transitionSpec = SettingsTransitionSpec, label = "settingsPage") { shown ->
                when (shown) {
                    // Branches go by shown rather than page.value, because AnimatedContent also
                    // draws the outgoing page, with its own target, while the transition runs.
                    SettingsPage.PRIVACY -> SettingsLazyPadding(padding, lastSeenPrivacy, followingPrivacy, followersPrivacy, page, callPrivacy, fullScreenCalls, context)
                    SettingsPage.LAST_SEEN, SettingsPage.CALLS, SettingsPage.FOLLOWERS, SettingsPage.FOLLOWING -> {
                        // Relies on the four SettingsPage names matching ExceptionKind names;
                        // valueOf throws IllegalArgumentException if one is renamed without the
                        // other.
                        val kind = ExceptionKind.valueOf(shown.name)
                        // Each kind picks its current rule, its setter and its exception list; the
                        // when is exhaustive over ExceptionKind.
                        val (privacy, onPrivacy, exceptions) = when (kind) {
                            ExceptionKind.LAST_SEEN -> Triple(lastSeenPrivacy, onUpdateLastSeenPrivacy, lastSeenExceptions)
                            ExceptionKind.CALLS -> Triple(callPrivacy, onUpdateCallPrivacy, callExceptions)
                            ExceptionKind.FOLLOWERS -> Triple(followersPrivacy, onUpdateFollowersPrivacy, followersExceptions)
                            ExceptionKind.FOLLOWING -> Triple(followingPrivacy, onUpdateFollowingPrivacy, followingExceptions)
                        }
                        // One layout serves all four pages: it receives the question, the current
                        // rule and its setter, the exceptions label and count, an opener for the
                        // dialog and a note.
                        LazyColumn(
                            Modifier.fillMaxSize().padding(padding),
                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            content = PrivacyDetailListContent(
                                privacyQuestion(kind), privacy, onPrivacy,
                                LynxLocale.tr("Исключения", "Exceptions"), exceptions.size,
                                when (kind) {
                                    // Each kind gets its own opener, built on the shared
                                    // exceptionKind state.
                                    ExceptionKind.LAST_SEEN -> settingsExceptionKindAction(exceptionKind)
                                    ExceptionKind.CALLS -> OpenCallsExceptionsDialog(exceptionKind)
                                    ExceptionKind.FOLLOWERS -> OpenFollowersExceptionsDialog(exceptionKind)
                                    ExceptionKind.FOLLOWING -> OpenFollowingExceptionsDialog(exceptionKind)
                                },
                                LynxLocale.tr("Исключения действуют поверх выбранного правила.", "Exceptions override the chosen rule."),
                            ),
                        )
                    }
                    // Sessions come from the caller; DevicesPage can only ask for a reload through
                    // onLoadAuthSessions.
                    SettingsPage.DEVICES -> DevicesPage(padding, authSessions, onLoadAuthSessions, onRevokeAuthSession, onSetAuthDeviceTrusted, onRevokeOtherAuthSessions)
                    SettingsPage.CHAT_APPEARANCE -> ChatAppearancePage(padding)
                    // The power-saving toggles come first, then four fixed items.
                    SettingsPage.POWER_SAVING -> LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        item { PowerSettingsGroup() }
                        item(content = SettingsScreenItem33)
                        item(content = SettingsScreenItem30)
                        item(content = SettingsScreenItem31)
                        item(content = SettingsScreenItem32)
                    }
                    SettingsPage.UPDATES -> UpdatesPage(padding)
                    // The about page gets an opener for the updates page, built on updatesBackPage
                    // and page, plus the context, scope, snackbar and support-dialog flag.
                    SettingsPage.ABOUT -> LazyColumn(
                        Modifier.fillMaxSize().padding(padding),
                        contentPadding = PaddingValues(14.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        content = AboutLynxLazyContent(AboutUpdatesPageAction(updatesBackPage, page), context, scope, snackbar, supportOpen),
                    )
                    else -> SettingsScreenContent(
                        user, page, authSessions, onLoadAuthSessions, devicesBackPage, updatesBackPage,
                        languageDialog, reactionNotifications, socialPrefs, onLogout,
                    )(padding)
                }
            }
        }
    }
    // Drawn after the page content, so the dialog sits above any page, including the three that
    // replace the Scaffold.
    exceptionKind.value?.let { kind ->
        val (selected, onAdd, onRemove) = when (kind) {
            ExceptionKind.LAST_SEEN -> Triple(lastSeenExceptions, onAddLastSeenException, onRemoveLastSeenException)
            ExceptionKind.CALLS -> Triple(callExceptions, onAddCallException, onRemoveCallException)
            ExceptionKind.FOLLOWERS -> Triple(followersExceptions, onAddFollowersPrivacyException, onRemoveFollowersPrivacyException)
            ExceptionKind.FOLLOWING -> Triple(followingExceptions, onAddFollowingPrivacyException, onRemoveFollowingPrivacyException)
        }
        // Keyed on kind, so opening the dialog for another kind starts with an empty search.
        var query by remember(kind) { mutableStateOf("") }
        // The candidates are the people found by the search (the call-candidates route).
        LaunchedEffect(kind, query) { onSearchCallCandidates(query) }
        AlertDialog(
            onDismissRequest = { exceptionKind.value = null },
            confirmButton = { TextButton(onClick = { exceptionKind.value = null }) { Text("Готово") } },
            title = { Text(LynxLocale.tr("Исключения", "Exceptions")) },
            text = {
                Column {
                    // Each change to query restarts the LaunchedEffect above, which runs the
                    // search with the new text; the empty query is searched too when the dialog
                    // opens.
                    OutlinedTextField(query, { query = it }, label = { Text(LynxLocale.tr("Поиск", "Search")) }, singleLine = true)
                    // Capped at 360 dp, so a long result list scrolls inside the dialog.
                    LazyColumn(Modifier.heightIn(max = 360.dp), content = UserExceptionsListContent(selected, callCandidates, onRemove, onAdd))
                }
            },
        )
    }
    if (supportOpen.value) SupportLynxDialog { aboutLynxPageSetSupportOpen(supportOpen, false) }
    // PasswordDialog hands its close callback to onChangePassword, so the caller decides whether
    // the dialog closes after a change.
    if (passwordOpen.value) PasswordDialog(onChangePassword) { setPasswordOpen(passwordOpen, false) }
    // Choosing a language goes through SettingsLanguageSelectedAction, which saves the locale and
    // closes the dialog; dismissing only closes it.
    if (languageDialog.value) LynxChoiceDialog(
        LynxLocale.tr("Язык", "Language"),
        listOf(LynxLocale.current to LynxLocale.languageLabel()),
        LynxLocale.current,
        { setLanguageDialog(languageDialog, false) },
        SettingsLanguageSelectedAction(context, languageDialog),
    )
}

// ── Page state ────────────────────────────────────────────────────────────────────────────────

internal fun setSettingsPage(page: MutableState<SettingsPage>, value: SettingsPage) { page.value = value }
internal fun setPage(page: MutableState<SettingsPage>, value: SettingsPage) { page.value = value }
/**
 * SecurityDevicesPageAction sets this to SECURITY before switching to DEVICES, and settingsBack
 * then returns there.
 */
internal fun setDevicesBackPage(page: MutableState<SettingsPage>, value: SettingsPage) { page.value = value }
internal fun setUpdatesBackPage(page: MutableState<SettingsPage>, value: SettingsPage) { page.value = value }
internal fun setLanguageDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setPasswordOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Back closes the topmost thing first: the exceptions dialog, the language dialog, the password
 * dialog; then a detail page returns to its parent, and the main list leaves the settings.
 */
internal fun settingsBack(
    onBack: () -> Unit,
    exceptionKind: MutableState<ExceptionKind?>,
    languageDialog: MutableState<Boolean>,
    passwordOpen: MutableState<Boolean>,
    page: MutableState<SettingsPage>,
    updatesBackPage: MutableState<SettingsPage>,
    devicesBackPage: MutableState<SettingsPage>,
) {
    // One press does one thing. Example: on CALLS with its exceptions dialog open, the first press
    // closes the dialog, the second goes to PRIVACY, the third to MAIN and the fourth calls
    // onBack.
    when {
        exceptionKind.value != null -> exceptionKind.value = null
        languageDialog.value -> languageDialog.value = false
        passwordOpen.value -> passwordOpen.value = false
        else -> when (page.value) {
            SettingsPage.MAIN -> onBack()
            // UPDATES and DEVICES return to the page recorded when they were opened, which is MAIN
            // by default.
            SettingsPage.UPDATES -> page.value = updatesBackPage.value
            SettingsPage.DEVICES -> page.value = devicesBackPage.value
            // Exception detail pages go up to PRIVACY; every other page, PRIVACY included, goes to
            // MAIN.
            SettingsPage.LAST_SEEN, SettingsPage.CALLS, SettingsPage.FOLLOWERS, SettingsPage.FOLLOWING -> page.value = SettingsPage.PRIVACY
            else -> page.value = SettingsPage.MAIN
        }
    }
}

// ── Shared rows ───────────────────────────────────────────────────────────────────────────────

@Composable
internal fun SettingsTopBar(title: String, onBack: () -> Unit) {
    TopAppBar(title = { Text(title) }, navigationIcon = { LynxBackIcon(onBack) })
}

@Composable
internal fun LynxBackIcon(onBack: () -> Unit) {
    // The arrow is auto-mirrored for right-to-left layouts and has a localized description for
    // accessibility.
    IconButton(onClick = onBack) { Icon(LynxIcons.AutoMirrored.Filled.arrowBack, LynxLocale.tr("Назад", "Back")) }
}

@Composable
internal fun SettingsSectionTitle(text: String) {
    Text(text, Modifier.padding(horizontal = 8.dp, vertical = 6.dp), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
}

@Composable
internal fun SettingsGroup(content: @Composable () -> Unit) {
    // A card with 24 dp rounded corners; children stack in a Column with no spacing, so callers
    // put SettingsDivider between rows.
    Surface(Modifier.fillMaxWidth(), RoundedCornerShape(24.dp), color = MaterialTheme.colorScheme.surfaceContainer) {
        Column { content() }
    }
}

@Composable
internal fun SettingsDivider() {
    HorizontalDivider(Modifier.padding(start = 54.dp), color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
}

@Composable
internal fun SettingsIcon(icon: ImageVector, tint: Color = MaterialTheme.colorScheme.primary) {
    Icon(icon, null, tint = tint)
}

@Composable
internal fun SettingsRow(icon: ImageVector, title: String, subtitle: String, tint: Color = MaterialTheme.colorScheme.primary, onClick: () -> Unit) {
    // The whole row is the click target; the subtitle line is left out when the subtitle is empty.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        SettingsIcon(icon, tint)
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(title, fontWeight = FontWeight.Bold)
            if (subtitle.isNotEmpty()) Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
internal fun ToggleSettingsRow(title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // Only the Switch reacts to taps; the row itself isn't clickable, and the subtitle is drawn
    // even when empty.
    Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.Bold)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        Switch(checked, onCheckedChange)
    }
}

/** One radio row of an appearance choice. */
@Composable
internal fun AppearanceChoice(label: String, selected: Boolean, onClick: () -> Unit) {
    // The row and the radio button both call onClick, so a tap on the label also selects.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected, onClick)
        Text(label)
    }
}

// ── Main list ─────────────────────────────────────────────────────────────────────────────────

@Composable
internal fun UserHeader(user: UserDto) {
    Column(Modifier.fillMaxWidth().padding(8.dp)) {
        // A blank display name falls back to the username.
        Text(user.display_name.ifBlank { user.username }, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text("@${user.username}", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun SettingsSections(
    page: MutableState<SettingsPage>,
    authSessions: List<AuthSessionDto>,
    onLoadAuthSessions: () -> Unit,
    devicesBackPage: MutableState<SettingsPage>,
    updatesBackPage: MutableState<SettingsPage>,
    languageDialog: MutableState<Boolean>,
) {
    SettingsGroup { SettingsListContent(page, authSessions, onLoadAuthSessions, devicesBackPage, updatesBackPage, languageDialog) }
}

@Composable
internal fun NotificationSettings(reactionNotifications: MutableState<Boolean>, socialPrefs: SocialUiPrefs) {
    SettingsGroup {
        ToggleSettingsRow(
            LynxLocale.tr("Реакции", "Reactions"),
            LynxLocale.tr("Уведомлять о реакциях на мои публикации", "Notify about reactions to my posts"),
            reactionNotifications.value,
        ) {
            // The state updates the switch at once, and the same toggle writes the preference.
            reactionNotifications.value = it
            socialPrefs.setReactionNotificationsEnabled(it)
        }
    }
}

@Composable
internal fun LogoutSection(onLogout: () -> Unit) {
    // Drawn in the theme's error color; it calls onLogout directly, with no confirmation.
    Button(onClick = onLogout, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) {
        Text(LynxLocale.tr("Выйти из аккаунта", "Log out"))
    }
}

// ── Privacy ───────────────────────────────────────────────────────────────────────────────────

internal fun privacyLabel(value: String): String = when (value) {
    "followers" -> LynxLocale.tr("Мои подписчики", "My followers")
    "private" -> LynxLocale.tr("Никто", "Nobody")
    else -> LynxLocale.tr("Все", "Everybody")
}

/**
 * Exhaustive over ExceptionKind, so a new kind fails to compile until it has a question.
 */
private fun privacyQuestion(kind: ExceptionKind): String = when (kind) {
    ExceptionKind.LAST_SEEN -> LynxLocale.tr("Кто видит время моего захода?", "Who can see my last seen time?")
    ExceptionKind.CALLS -> LynxLocale.tr("Кто может мне звонить?", "Who can call me?")
    ExceptionKind.FOLLOWERS -> LynxLocale.tr("Кто видит моих подписчиков?", "Who can see my followers?")
    ExceptionKind.FOLLOWING -> LynxLocale.tr("Кто видит мои подписки?", "Who can see whom I follow?")
}

internal fun LazyListScope.SettingsPrivacyItem(
    lastSeenPrivacy: String,
    followingPrivacy: String,
    followersPrivacy: String,
    page: MutableState<SettingsPage>,
) {
    // The whole privacy summary section is one lazy item.
    item { with(SettingsPrivacySection(lastSeenPrivacy, followingPrivacy, followersPrivacy, page)) { invoke() } }
}

@Composable
internal fun PrivacyQuestionItem(question: String) {
    Text(question, Modifier.padding(horizontal = 8.dp), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}

@Composable
internal fun PrivacyOptionsItem(privacy: String, onPrivacy: (String) -> Unit) {
    SettingsGroup {
        // The stored values in display order; privacyLabel names each one, and tapping the already
        // selected one still calls onPrivacy.
        listOf("everyone", "followers", "private").forEach { value ->
            AppearanceChoice(privacyLabel(value), privacy == value) { onPrivacy(value) }
        }
    }
}

@Composable
internal fun RalroNiaNote() {
    Text(
        LynxLocale.tr("Если вы скрываете время захода, вы тоже не увидите его у других.", "If you hide your last seen time, you won't see others' either."),
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
internal fun SettingButton(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    SettingsGroup { SettingsRow(icon, title, subtitle, onClick = onClick) }
}

@Composable
internal fun SectionLabel(text: String) {
    Text(text, Modifier.padding(vertical = 6.dp), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
}

@Composable
internal fun ExceptionRow(peer: ChatPeerDto, selected: Boolean, onClick: () -> Unit) {
    // The check marks a peer that is already an exception; the whole item takes the click.
    ListItem(
        modifier = Modifier.clickable(onClick = onClick),
        headlineContent = { Text(peer.display_name.ifBlank { peer.username }) },
        supportingContent = { Text("@${peer.username}") },
        trailingContent = { if (selected) Icon(LynxIcons.Default.check, null) },
    )
}

/**
 * Example: a peer with id 42 gives "peer:42".
 */
internal fun ChatPeerDto.chatPeerKey(): String = "peer:$id"

/**
 * The exception callbacks receive the peer's username, not its id.
 */
internal fun userExceptionAction(action: (String) -> Unit, peer: ChatPeerDto): () -> Unit = { action(peer.username) }

// ── Password ──────────────────────────────────────────────────────────────────────────────────

@Composable
private fun PasswordDialog(onChangePassword: (String, String, String, () -> Unit) -> Unit, onClose: () -> Unit) {
    // The fields live only while the dialog is shown, so reopening it starts empty.
    var current by remember { mutableStateOf("") }
    var next by remember { mutableStateOf("") }
    var again by remember { mutableStateOf("") }
    // Save needs the current and new passwords to be non-empty; the repeat field is passed on as
    // typed, with no check here.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(LynxLocale.tr("Сменить пароль", "Change password")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(current, { current = it }, label = { Text("Текущий пароль") }, singleLine = true, visualTransformation = PasswordVisualTransformation())
                OutlinedTextField(next, { next = it }, label = { Text("Новый пароль") }, singleLine = true, visualTransformation = PasswordVisualTransformation())
                OutlinedTextField(again, { again = it }, label = { Text("Повторите пароль") }, singleLine = true, visualTransformation = PasswordVisualTransformation())
                // The note only informs; ending the sessions is up to onChangePassword.
                Text(LynxLocale.tr("Другие сеансы будут завершены.", "Other sessions will be ended."), style = MaterialTheme.typography.bodySmall)
            }
        },
        confirmButton = { TextButton(onClick = { onChangePassword(current, next, again, onClose) }, enabled = current.isNotEmpty() && next.isNotEmpty()) { Text("Сохранить") } },
        dismissButton = { TextButton(onClick = onClose) { Text(LynxLocale.tr("Отмена", "Cancel")) } },
    )
}

// ── Devices ───────────────────────────────────────────────────────────────────────────────────

@Composable
private fun DevicesPage(
    padding: PaddingValues,
    sessions: List<AuthSessionDto>,
    onLoad: () -> Unit,
    onRevoke: (String) -> Unit,
    onTrust: (String, Boolean) -> Unit,
    onRevokeOthers: () -> Unit,
) {
    // Confirmation flag for ending all other sessions; it lasts only while the page is shown.
    var confirmOthers by remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Sessions are reloaded here only when this button is pressed.
        item { TextButton(onClick = onLoad) { DevicesRefreshLabel.invoke(this) } }
        // Splits on the current flag; the current sessions come first and never get a terminate
        // button.
        val (current, others) = sessions.partition { it.current }
        item { ThisDeviceHeader.invoke(this) }
        // Keys are session ids, so ids must be unique across the list or the LazyColumn throws.
        items(current, key = { it.id }) { SessionRow(it, onRevoke = null, onTrust) }
        // The terminate-all row and the other-devices header appear only when another session
        // exists.
        if (others.isNotEmpty()) {
            item { SettingsGroup { Text(LynxLocale.tr("Завершить все другие сеансы", "Terminate all other sessions"), Modifier.fillMaxWidth().clickable { confirmOthers = true }.padding(horizontal = 18.dp, vertical = 16.dp), color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.SemiBold) } }
            item { OtherDevicesHeader.invoke(this) }
            items(others, key = { it.id }) { SessionRow(it, onRevoke, onTrust) }
        }
    }
    // The flag is cleared before onRevokeOthers runs, so the dialog closes even if that call
    // fails.
    if (confirmOthers) AlertDialog(
        onDismissRequest = { confirmOthers = false },
        text = { TerminateOtherSessionsNotice.invoke() },
        confirmButton = { TextButton(onClick = { confirmOthers = false; onRevokeOthers() }) { TerminateOtherSessionsConfirmLabel.invoke(this) } },
        dismissButton = { TextButton(onClick = { confirmOthers = false }) { TerminateOtherSessionsCancelLabel.invoke(this) } },
    )
}

@Composable
private fun SessionRow(session: AuthSessionDto, onRevoke: ((String) -> Unit)?, onTrust: (String, Boolean) -> Unit) {
    // Trust is set by device id, while revoke uses the session id. The subtitle joins the
    // non-blank parts: with platform and IP set and no app version it reads "platform · IP".
    val device = session.device
    SettingsGroup {
        ListItem(
            headlineContent = { Text(device.device_name.ifBlank { device.platform }) },
            supportingContent = { Text(listOf(device.platform, device.app_version, session.ip).filter { it.isNotBlank() }.joinToString(" · ")) },
            leadingContent = { Switch(device.trusted, { onTrust(device.id, it) }) },
            trailingContent = { onRevoke?.let { revoke -> IconButton(onClick = { revoke(session.id) }) { TerminateSessionIcon() } } },
        )
    }
}

/** Opens [url] in another app; without one, says so in the snackbar. */
internal fun aboutLynxPageOpen(context: Context, scope: CoroutineScope, snackbar: SnackbarHostState, url: String) {
    // Only ActivityNotFoundException is caught, which covers the case where no installed app
    // handles the link.
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        // showSnackbar suspends, so it runs in the given scope.
        scope.launch { snackbar.showSnackbar("Не удалось открыть ссылку") }
    }
}

/** The power-saving toggles; each writes its flag through PowerSavingPrefs. */
@Composable
private fun PowerSettingsGroup() {
    // Each toggle gets an update object built on the current prefs value.
    val power = PowerSavingPrefs.current
    SettingsGroup {
        ToggleSettingsRow(
            LynxLocale.tr("Отключить анимации интерфейса", "Disable interface animations"),
            LynxLocale.tr("Отправка сообщений, раскрытие кружков, нажатия кнопок и переходы", "Message sending, round videos, button presses and transitions"),
            power.reduceAnimations,
            PowerSavingFlagOneUpdate(power),
        )
        SettingsDivider()
        ToggleSettingsRow(
            LynxLocale.tr("Отключить декоративные анимации", "Disable decorative animations"),
            LynxLocale.tr("Пульсации звонков, индикаторы набора и автопроигрывание кружков", "Call pulses, typing indicators and round video autoplay"),
            power.disableDecorativeMotion,
            PowerSavingFlagTwoUpdate(power),
        )
        SettingsDivider()
        ToggleSettingsRow(
            LynxLocale.tr("Экономить на визуальном realtime", "Lower realtime visual rate"),
            LynxLocale.tr("Реже обновлять второстепенные визуальные индикаторы", "Refresh secondary visual indicators less often"),
            power.lowerRealtimeVisualRate,
            PowerSavingFlagThreeUpdate(power),
        )
    }
}

// ── Appearance ────────────────────────────────────────────────────────────────────────────────

@Composable
private fun ChatAppearancePage(padding: PaddingValues) {
    val context = LocalContext.current
    val appearance = AppAppearancePrefs.current
    // Loaded once per visit to the page; AppearanceSaver gets the context and this state, and the
    // sections below read the state.
    val chatAppearance = remember { mutableStateOf(ChatAppearancePrefs.load(context)) }
    val onChange = remember { AppearanceSaver(context, chatAppearance) }
    LazyColumn(Modifier.fillMaxSize().padding(padding), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // AppThemesSection runs with the app appearance prefs as its receiver.
        item { with(appearance) { AppThemesSection() } }
        item { AppIconSection() }
        item { Column(Modifier.padding(horizontal = 16.dp)) { ChatAppearanceFontSizeSection(chatAppearance.value, onChange)() } }
        item { Column(Modifier.padding(horizontal = 16.dp)) { ChatAppearanceChoices(chatAppearance.value, onChange) } }
    }
}

// ── Updates ───────────────────────────────────────────────────────────────────────────────────

@Composable
private fun UpdatesPage(padding: PaddingValues) {
    val context = LocalContext.current
    val checking = remember { mutableStateOf(false) }
    // Two counters drive two effects: attempt reloads the history, and checkAttempt runs a manual
    // check.
    val checkAttempt = remember { mutableStateOf(0) }
    val currentVersion = remember { mutableStateOf(false) }
    val checkError = remember { mutableStateOf(false) }
    // Starts true, so the first frame shows loading before the history effect runs.
    val loading = remember { mutableStateOf(true) }
    val loadError = remember { mutableStateOf(false) }
    val attempt = remember { mutableStateOf(0) }
    val releases = remember { mutableStateOf(emptyList<AppUpdateInfo>()) }
    // Runs on first composition with attempt 0 and again each time LoadErrorItem bumps attempt; a
    // restart cancels the load still running.
    LaunchedEffect(attempt.value) {
        loading.value = true
        loadError.value = false
        try {
            releases.value = AppUpdateManager.history()
        } catch (e: Exception) {
            loadError.value = true
        } finally {
            loading.value = false
        }
    }
    LaunchedEffect(checkAttempt.value) {
        // Skips the initial 0, so opening the page doesn't check; only UpdateCheckItem's button,
        // which adds 1, starts a check.
        if (checkAttempt.value == 0) return@LaunchedEffect
        checking.value = true
        checkError.value = false
        // Clears the previous outcome so an old result isn't shown during the new check.
        currentVersion.value = false
        try {
            // If an update exists but the context isn't MainActivity, the safe cast gives null and
            // nothing is shown, with currentVersion left false.
            val info = AppUpdateManager.checkManually(context)
            // An available update opens the activity's update dialog (download, verify, install).
            if (info.available) (context as? MainActivity)?.showAppUpdate(info) else currentVersion.value = true
        } catch (e: Exception) {
            checkError.value = true
        } finally {
            checking.value = false
        }
    }
    // SettingsScreenListContent receives all these states and returns the list for the given
    // padding.
    SettingsScreenListContent(checking, checkAttempt, currentVersion, checkError, loading, loadError, attempt, releases)(padding)
}

@Composable
internal fun VersionHeader() {
    Column {
        Text("Lynx Messenger", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text("Версия 0.13.15 · сборка 84", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun UpdateCheckItem(
    checking: MutableState<Boolean>,
    checkAttempt: MutableState<Int>,
    currentVersion: MutableState<Boolean>,
    checkError: MutableState<Boolean>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Disabled while checking, so presses during a check don't restart it.
        Button(onClick = { checkAttempt.value += 1 }, enabled = !checking.value, modifier = Modifier.fillMaxWidth()) {
            Text(if (checking.value) "Проверяем…" else "Проверить обновления")
        }
        // Both results stay until the next check clears them.
        if (currentVersion.value) Text("Установлена последняя версия", color = MaterialTheme.colorScheme.primary)
        if (checkError.value) Text("Не удалось проверить обновления", color = MaterialTheme.colorScheme.error)
    }
}

@Composable
internal fun LazyItemScope.LoadingItem() = SettingsScreenItem34.invoke(this)

@Composable
internal fun LoadErrorItem(attempt: MutableState<Int>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Не удалось загрузить историю обновлений", Modifier.weight(1f), color = MaterialTheme.colorScheme.error)
        // Retry bumps attempt, which restarts the history effect in UpdatesPage.
        TextButton(onClick = { attempt.value += 1 }) { LoadErrorRetryLabel.invoke(this) }
    }
}

@Composable
internal fun EmptyReleasesItem() {
    Text("История обновлений пуста", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * Both parts go into the key, so two releases with the same code but different names still get
 * distinct keys; for example, code 7 and name "1.2" give "release:7:1.2".
 */
internal fun releaseKey(info: AppUpdateInfo): String = "release:${info.version_code}:${info.version_name}"

/**
 * The returned content reads releases by index, so the item count it is used with must not exceed
 * releases.size.
 */
internal fun releaseItemContent(releases: List<AppUpdateInfo>): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val info = releases[index]
    Surface(Modifier.fillMaxWidth(), RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surfaceContainer) {
        Column(Modifier.padding(14.dp)) {
            // The title shows name and code, so code 7 and name "1.2" give "1.2 (7)".
            UpdateReleaseNotes("${info.version_name} (${info.version_code})", info.notes)
        }
    }
}
