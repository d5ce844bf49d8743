/*
 * Builds one Compose screen that creates either a group or a broadcast channel. The user enters a
 * title and username and, for groups, a description, a privacy switch and a photo, then picks
 * members from the passed-in candidates merged with a debounced user search. All form values are
 * remembered state inside CommunityCreateScreen, and the top-bar action reads them to build a
 * CommunityCreateRequest, sent through an API built from SessionStore. On success the group path
 * may upload the chosen photo before passing the resulting chat to onCreated, and failures appear
 * in a dialog.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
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
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.CommunityCreateRequest
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.saveCommunityAvatar
import com.ralronia.app.data.UserDto
import com.ralronia.app.ui.components.LynxGalleryPicker
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The kind value decides which action appears: "broadcast" gets the channel action and "group" the
 * group action, while any other kind shows neither.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommunityCreateScreen(candidates: List<ChatPeerDto>, onBack: () -> Unit, onCreated: (ChatDto) -> Unit, initialKind: String = "group") {
    val context = LocalContext.current
    val api = remember { ApiFactory.create(SessionStore(context)) }
    val scope = rememberCoroutineScope()
    // Step 0 shows the form fields; "New user" sets 1 for groups or 2 for channels, and only step
    // 1 is undone by going back.
    var step by remember { mutableIntStateOf(0) }
    var kind by remember { mutableStateOf(initialKind) } // "group" | "broadcast"
    var title by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var privateGroup by remember { mutableStateOf(true) }
    var username by remember { mutableStateOf("") }
    // Holds user ids rather than peer objects, so a choice stays selected after the search results
    // that showed it change.
    var selected by remember { mutableStateOf<Set<Long>>(emptySet()) }
    var query by remember { mutableStateOf("") }
    var search by remember { mutableStateOf<List<UserDto>>(emptyList()) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var createdCommunity by remember { mutableStateOf<CommunityDto?>(null) }
    var avatarUri by remember { mutableStateOf<Uri?>(null) }
    var avatarPicker by remember { mutableStateOf(false) }
    // Declared ahead of the Scaffold and shown whenever avatarPicker is true; a selection stores
    // its uri and closes the picker.
    LynxGalleryPicker(visible = avatarPicker, allowVideos = false, onDismiss = { avatarPicker = false }, onSelected = { avatarUri = it.uri; avatarPicker = false }, maxSelection = 1)
    // From step 1 back returns to the form; from step 0 or 2 it leaves the screen through onBack.
    fun handleBack() {
        if (step == 1) step = 0 else onBack()
    }
    // Routes the system back gesture through the same logic as the top-bar Back button.
    BackHandler { handleBack() }
    // Keyed on query, so each keystroke cancels the running effect; the 300 ms delay therefore
    // works as a debounce, and only a query left unchanged that long reaches the network.
    LaunchedEffect(query) {
        // Fewer than three trimmed characters clears the results without a request; "@ab" passes
        // this check but searches for just "ab" because the @ is stripped afterwards.
        if (query.trim().length < 3) {
            search = emptyList()
            return@LaunchedEffect
        }
        delay(300)
        val res = runCatching { api.searchUsers(query.trim().removePrefix("@")) }
        // Exceptions and unsuccessful responses are ignored, which leaves the previous results on
        // screen.
        res.getOrNull()?.takeIf { it.isSuccessful }?.body()?.let { search = it }
    }

    // Candidates come first, so when a search hit shares an id with a candidate, distinctBy keeps
    // the candidate's entry; ids of zero or below are dropped.
    val mergedPeers = (candidates + search.map { ChatPeerDto(it.id, it.username, it.display_name, avatar_url = it.avatar_url) }).distinctBy { it.id }.filter { it.id > 0 }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        when {
                            step == 0 -> "Start a conversation"
                            kind == "broadcast" -> "New channel post"
                            else -> "Invite people"
                        }
                    )
                },
                navigationIcon = { TextButton(onClick = { handleBack() }) { Text("Back") } },
                actions = {
                    if (step == 0 && kind != "broadcast") {
                        // Group submission needs a non-blank title and at least one member;
                        // description and username may stay blank.
                        val canSubmitRequest = kind == "group" && title.trim().isNotEmpty() && selected.isNotEmpty() && !busy
                        if (canSubmitRequest) {
                            TextButton(
                                onClick = {
                                    scope.launch {
                                        // Setting busy makes canSubmitRequest false on the next
                                        // recomposition, which removes the button so a second tap
                                        // cannot start another request.
                                        busy = true
                                        error = null
                                        val resp = runCatching {
                                            // A blank username is sent as null rather than "".
                                            api.createCommunity(CommunityCreateRequest(title.trim(), kind = kind, description = description.trim(), is_private = privateGroup, username = username.trim().ifBlank { null }, member_ids = selected.toList()))
                                        }
                                        // Only a non-null body counts as success; an unsuccessful
                                        // response without an exception falls through to the
                                        // generic "Create failed" message.
                                        val body = resp.getOrNull()?.body()
                                        // With a photo chosen, it is uploaded for the new
                                        // community; if that upload throws, the community returned
                                        // by create is used unchanged, so creation still succeeds
                                        // without the photo.
                                        if (body != null) onCreated((avatarUri?.let { runCatching { saveCommunityAvatar(context, api, body, it) }.getOrNull() } ?: body).chat()) else error = resp.exceptionOrNull()?.message ?: "Create failed"
                                        // Cleared only after the photo's upload, which still belongs to this request.
                                        busy = false
                                    }
                                }
                            ) { Text(if (busy) "Submitting" else "Submit request") }
                        }
                    } else if (step == 0 && kind == "broadcast") {
                        // A channel needs only one subscriber; a blank title is allowed because
                        // the request falls back to the username.
                        val canCreate = selected.isNotEmpty() && !busy
                        if (canCreate) {
                            // Sent as kind "channel" and always public, with no photo upload; busy
                            // is cleared right after the request, before the result is checked.
                            TextButton(
                                onClick = { scope.launch { busy = true; error = null; val resp = runCatching { api.createCommunity(CommunityCreateRequest(title.trim().ifBlank { username.trim() }, kind = "channel", is_private = false, username = username.trim(), member_ids = selected.toList())) }; busy = false; val body = resp.getOrNull()?.body(); if (body != null) onCreated(body.chat()) else error = resp.exceptionOrNull()?.message ?: "Create failed" } }
                            ) { Text(if (busy) "Creating" else "Start channel") }
                        }
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), verticalArrangement = Arrangement.spacedBy(12.dp), contentPadding = PaddingValues(16.dp)) {
            // Form fields are built only at step 0, while the member picker below stays visible at
            // every step.
            if (step == 0) {
                item {
                    OutlinedTextField(
                        value = title, onValueChange = { title = it },
                        label = { Text("Title") }, singleLine = true, modifier = Modifier.fillMaxWidth()
                    )
                }
                item {
                    OutlinedTextField(
                        value = username, onValueChange = { username = it },
                        label = { Text(if (kind == "broadcast") "Channel username" else "Username (optional)") },
                        prefix = { Text("@") }, singleLine = true, modifier = Modifier.fillMaxWidth()
                    )
                }
                // Description and the privacy switch are shown for every kind except broadcast.
                if (kind != "broadcast") {
                    item {
                        OutlinedTextField(
                            value = description, onValueChange = { description = it },
                            label = { Text("Description (optional)") },
                            minLines = 2, maxLines = 4, modifier = Modifier.fillMaxWidth()
                        )
                    }
                    item {
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) { Text("Private group"); Text("Requires approval to join") }
                            Switch(checked = privateGroup, onCheckedChange = { privateGroup = it })
                        }
                    }
                }
            }
            // Group photo row, offered for groups only.
            if (kind == "group") {
                item {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // Until a photo is picked the preview gets a null uri and the title, or
                        // "?" when the title is blank.
                        Avatar(avatarUri?.toString(), title.ifBlank { "?" }, Modifier.size(48.dp))
                        Spacer(Modifier.width(12.dp))
                        TextButton(onClick = { avatarPicker = true }) { Text(if (avatarUri != null) "Change photo" else "Add group photo") }
                    }
                }
            }
            item { Text(if (kind == "broadcast") "Choose subscribers" else "Choose members", style = MaterialTheme.typography.titleSmall) }
            item {
                OutlinedTextField(
                    value = query, onValueChange = { query = it },
                    label = { Text("Search users") }, singleLine = true, modifier = Modifier.fillMaxWidth()
                )
            }
            // Tapping the row and ticking the checkbox both toggle the same id in selected.
            items(mergedPeers) { u ->
                val sel = u.id in selected
                Row(Modifier.fillMaxWidth().clickable { selected = if (sel) selected - u.id else selected + u.id }, verticalAlignment = Alignment.CenterVertically) {
                    Avatar(u.avatar_url, u.display_name ?: u.username, Modifier.size(40.dp))
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) { Text(u.display_name ?: "@${u.username}"); Text("@${u.username}", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    Checkbox(checked = sel, onCheckedChange = { c -> selected = if (c) selected + u.id else selected - u.id })
                }
            }
            item {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) { Text("Someone not in search") }
                    // Moving past step 0 hides the form fields and the top-bar action, since both
                    // are built only at step 0.
                    OutlinedButton(onClick = { step = if (kind == "broadcast") 2 else 1 }) { Text("New user") }
                }
            }
        }
    }
    // Copied into a local val so it can be smart-cast to non-null, because error is a delegated
    // var.
    val errorMessage = error
    // Both dismissal paths clear error, which removes the dialog on the next recomposition.
    if (errorMessage != null) AlertDialog(onDismissRequest = { error = null }, confirmButton = { TextButton(onClick = { error = null }) { Text("OK") } }, text = { Text(errorMessage) })
}
