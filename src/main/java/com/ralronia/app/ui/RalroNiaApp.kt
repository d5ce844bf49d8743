/*
 * Hosts the app's top-level Compose UI: it collects the view model's state and the realtime
 * visibility flag, turns one-shot messages into an error dialog or snackbar, and forwards deep
 * links to the view model. Every deep-link effect is keyed on the login flag, so a link that
 * arrives before sign-in waits and then runs once `loggedIn` turns true. After handling a link,
 * the effect calls its consume callback so the caller can clear it. A NavHost then switches
 * between the login, register and home screens, which share the same state, controller and
 * snackbar host.
 */
package com.ralronia.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.ralronia.app.AppViewModel
import com.ralronia.app.realtime.RealtimeManager
import kotlinx.coroutines.launch

/**
 * Route names shared by the NavHost destinations below and by the start-destination choice.
 */
private const val LOGIN = "login"

private const val REGISTER = "register"

private const val HOME = "home"

@Composable
fun RalroNiaApp(
    viewModel: AppViewModel,
    communityInvite: String? = null,
    onCommunityInviteConsumed: () -> Unit = {},
    profileDeepLink: String? = null,
    onProfileDeepLinkConsumed: () -> Unit = {},
    storyDeepLinkId: Long? = null,
    onStoryDeepLinkConsumed: () -> Unit = {},
    communityDeepLink: Pair<String, String>? = null,
    onCommunityDeepLinkConsumed: () -> Unit = {},
    chatDeepLinkMessageId: Long? = null,
    chatDeepLinkId: Long? = null,
    onChatDeepLinkConsumed: () -> Unit = {},
) {
    // Both flows are collected with lifecycle awareness, so they stop updating while the host
    // lifecycle is below started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val appVisible by RealtimeManager.appVisible.collectAsStateWithLifecycle()
    val navController = rememberNavController()
    val snackbarHostState = remember { SnackbarHostState() }
    val snackbarScope = rememberCoroutineScope()
    var errorDialog by remember { mutableStateOf<String?>(null) }

    // Keyed on the user id, so the identity is stored again only when a different user signs in; a
    // null user does nothing.
    LaunchedEffect(state.me?.id) {
        state.me?.let { viewModel.rememberOwnNotificationIdentity(it.id) }
    }

    // Clearing the message sets it to null, which restarts this effect; the null check then ends
    // that run at once.
    LaunchedEffect(state.message) {
        val message = state.message ?: return@LaunchedEffect
        // Call-related and non-error messages are only cleared, not shown.
        if (
            !message.startsWith("Звонок ") &&
            !message.startsWith("Пропущенный звонок") &&
            !message.contains("ICE/TURN") &&
            !message.contains("WebRTC") &&
            !message.contains("Собеседник не ответил") &&
            state.messageIsError
        ) {
            viewModel.clearMessage()
            // Messages with the lost-connection prefix go to a transient snackbar instead of the
            // blocking dialog.
            if (message.startsWith("Нет связи с сервером")) {
                snackbarScope.launch { snackbarHostState.showSnackbar(message) }
            } else {
                errorDialog = message
            }
        }
        viewModel.clearMessage()
    }

    LaunchedEffect(communityInvite, state.loggedIn) {
        val token = communityInvite ?: return@LaunchedEffect
        if (!state.loggedIn) return@LaunchedEffect
        viewModel.previewCommunityInvite(token)
        onCommunityInviteConsumed()
    }

    LaunchedEffect(communityDeepLink, state.loggedIn) {
        val link = communityDeepLink ?: return@LaunchedEffect
        if (!state.loggedIn) return@LaunchedEffect
        // The pair's second element is passed as the first argument, so callers must build the
        // pair in that order.
        viewModel.previewCommunity(link.second, link.first)
        onCommunityDeepLinkConsumed()
    }

    state.publicCommunityPreview?.let { community ->
        AlertDialog(
            onDismissRequest = viewModel::dismissCommunityPreview,
            confirmButton = { TextButton(onClick = { viewModel.joinPublicCommunity() }) { Text("Вступить") } },
            dismissButton = { TextButton(onClick = { viewModel.dismissCommunityPreview() }) { Text("Отмена") } },
            title = { Text(community.title) },
            text = { Column { if (community.kind == "channel") Text("Канал · ${community.member_count} подписчиков") else Text("Группа · ${community.member_count} участников"); if (community.username.isNotBlank()) Text("@${community.username}"); if (community.description.isNotBlank()) Text(community.description) } },
        )
    }

    // The message focus is recorded before `openChatById`, so the target message is already set
    // when the chat opens; without a message id the chat just opens.
    LaunchedEffect(chatDeepLinkId, chatDeepLinkMessageId, state.loggedIn) {
        val conversationId = chatDeepLinkId ?: return@LaunchedEffect
        if (!state.loggedIn) return@LaunchedEffect
        chatDeepLinkMessageId?.let { viewModel.focusChatMessage(conversationId, it) }
        viewModel.openChatById(conversationId)
        onChatDeepLinkConsumed()
    }

    LaunchedEffect(profileDeepLink, state.loggedIn) {
        // The handle is trimmed and stripped of one leading "@", so "  @alice " becomes "alice"; a
        // lone "@" leaves a blank string, and the effect returns without consuming the link.
        val handle = profileDeepLink?.trim()?.removePrefix("@")?.takeIf { it.isNotBlank() }
            ?: return@LaunchedEffect
        if (!state.loggedIn) return@LaunchedEffect
        viewModel.resolvePublicLink(handle)
        onProfileDeepLinkConsumed()
    }

    LaunchedEffect(storyDeepLinkId, state.loggedIn) {
        val storyId = storyDeepLinkId ?: return@LaunchedEffect
        if (!state.loggedIn) return@LaunchedEffect
        viewModel.openStoryFromLink(storyId)
        onStoryDeepLinkConsumed()
    }

    // This dialog's text comes only from local state filled by the message effect, and closing it
    // clears that local value.
    errorDialog?.let { message ->
        AlertDialog(
            onDismissRequest = { errorDialog = null },
            confirmButton = { TextButton(onClick = { errorDialog = null }) { Text("LEAVE") } },
            title = { Text("OASIS") },
            text = { Text(message) },
        )
    }

    // The start destination follows `loggedIn` each time this composes, so a signed-in user opens
    // on home and everyone else on login.
    NavHost(navController = navController, startDestination = if (state.loggedIn) HOME else LOGIN) {
        composable(LOGIN) {
            loginContent(state, viewModel, navController, snackbarHostState)
        }
        composable(REGISTER) {
            registerContent(viewModel, state, navController, snackbarHostState)
        }
        composable(HOME) {
            homeContent(viewModel, state, appVisible, navController, snackbarHostState)
        }
    }
}
