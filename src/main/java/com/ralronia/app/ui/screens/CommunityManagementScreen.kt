/*
 * Renders the admin screen of a group chat's community and keeps all of its editable state in one
 * composable. On entry it loads the community, its members and the slowmode delay. It also runs a
 * delayed user search for adding members. Panels, a member bottom sheet and several confirmation
 * dialogs are driven by shared nullable or boolean states: setting a state to a value opens its
 * dialog, and clearing it closes the dialog. The helpers receive these states and the API client
 * so they can reload the data after each change.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.CommunityMemberDto
import com.ralronia.app.data.CommunityRightsDto
import com.ralronia.app.data.UserDto
import com.ralronia.app.ui.components.LynxGalleryPicker
import com.ralronia.app.ui.components.LynxModalBottomSheet
import com.ralronia.app.ui.components.LynxSkeleton
import kotlinx.coroutines.launch

@Composable fun CommunityManagementScreen(chat: ChatDto, onBack: () -> Unit, onChanged: () -> Unit, onAvatarChanged: (ChatDto) -> Unit = {}) {
    // Without a group id nothing is composed at all. This happens before any state is remembered,
    // so a chat without a group leaves no state behind.
    val groupId = chat.group_id ?: return
    val context = androidx.compose.ui.platform.LocalContext.current
    // The client is built once per composition from a session store on the current context, so
    // recomposition does not create new clients.
    val api = remember { com.ralronia.app.data.ApiFactory.create(com.ralronia.app.data.SessionStore(context)) }
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    val community = remember { mutableStateOf<CommunityDto?>(null) }
    val showAvatarPicker = remember { mutableStateOf(false) }
    val showInvites = remember { mutableStateOf(false) }
    val showLog = remember { mutableStateOf(false) }
    val slowmode = remember { mutableIntStateOf(0) }
    val members = remember { mutableStateOf<List<CommunityMemberDto>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val selected = remember { mutableStateOf<CommunityMemberDto?>(null) }
    // The role defaults to "member" until a member is picked. Only the value "admin" turns on the
    // rights switches in the sheet.
    val selectedRole = remember { mutableStateOf("member") }
    val selectedRights = remember { mutableStateOf(CommunityRightsDto()) }
    val showDeleteGroup = remember { mutableStateOf(false) }
    val removeMember = remember { mutableStateOf<CommunityMemberDto?>(null) }
    // A null value means the add-member dialog is closed. Any string, including an empty one,
    // means the dialog is open and that string is the search text.
    val addMemberQuery = remember { mutableStateOf<String?>(null) }
    val addMemberResults = remember { mutableStateOf<List<UserDto>>(emptyList()) }
    val transferMember = remember { mutableStateOf<CommunityMemberDto?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val name = remember { mutableStateOf(chat.title) }
    val username = remember { mutableStateOf("") }
    // The group counts as private until the loaded data says otherwise, so the form starts in the
    // private state before the first refresh.
    val isPrivate = remember { mutableStateOf(true) }
    val description = remember { mutableStateOf("") }
    // Keyed on groupId, so the load runs again only when the group changes, not on recomposition.
    // The slowmode request runs after the refresh finishes.
    androidx.compose.runtime.LaunchedEffect(groupId) {
        refreshCommunityManagement(api, groupId, community, members, username, name, description, isPrivate, error, loading)
        // Exceptions and empty bodies are swallowed here, which leaves slowmode at 0 seconds.
        runCatching { api.communitySlowmode(groupId) }.getOrNull()?.body()?.let { slowmode.intValue = it.seconds }
    }
    // Each change to the text restarts this effect and cancels the previous run during its delay,
    // which makes the delay below work as a debounce.
    androidx.compose.runtime.LaunchedEffect(addMemberQuery.value) {
        // Blanks and one leading @ are dropped before the length check. For example, " @alice "
        // becomes "alice" (5 characters), while "@ab" becomes "ab" (2 characters) and clears the
        // results.
        val query = addMemberQuery.value.orEmpty().trim().removePrefix("@")
        if (query.length < 3) {
            addMemberResults.value = emptyList()
            return@LaunchedEffect
        }
        kotlinx.coroutines.delay(300)
        val response = runCatching { api.searchUsers(query) }.getOrNull()
        if (response?.isSuccessful == true) {
            val current = members.value
            // Users who are already members are removed by id, using the member list as it stands
            // when the response arrives. A failed search keeps the previous results.
            response.body()?.let { found -> addMemberResults.value = found.filter { candidate -> current.none { it.user.id == candidate.id } } }
        }
    }
    // The log and invite screens replace this whole screen. Returning early also skips the
    // BackHandler below, so back presses then go only to those sub-screens.
    if (showLog.value) { CommunityAdminLogScreen(groupId, onBack = { showLog.value = false }); return }
    if (showInvites.value) { CommunityInvitesScreen(groupId, title = chat.title, onBack = { showInvites.value = false }); return }
    androidx.activity.compose.BackHandler(onBack = onBack)
    val ownCommunity = community.value
    val isOwner = ownCommunity?.my_role == "owner"
    // False while the community is still null. True for the owner, or when the rights grant
    // manage_admins.
    val canManageAdmins = isOwner || community.value?.rights?.manage_admins == true

    // Only one photo can be picked. A selection made while a load is running is dropped without an
    // upload.
    LynxGalleryPicker(
        visible = showAvatarPicker.value,
        onDismiss = { showAvatarPicker.value = false },
        onSelected = { selectedPhoto ->
            showAvatarPicker.value = false
            if (!loading.value) scope.launch { communityManagementAvatarUpload(context, api, selectedPhoto, onAvatarChanged, onChanged, loading, community, error) }
        },
        maxSelection = 1,
    )

    // The skeleton shows only before the first community arrives. Later reloads set loading but
    // keep the list on screen.
    Scaffold(topBar = { TopAppBar(title = { CommunityManagementAppBarTitle(chat) }, navigationIcon = { CommunityManagementAppBarNavigation(onBack) }) }) { padding ->
        if (loading.value && community.value == null) { LynxSkeleton(Modifier.padding(padding)) } else LazyColumn(Modifier.fillMaxSize().padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) { communityManagementPanels(chat = chat, isOwner = isOwner, name = name, community = community, loading = loading, showAvatarPicker = showAvatarPicker, showLog = showLog, slowmode = slowmode, api = api, groupId = groupId, scope = scope, onChanged = onChanged, error = error, members = members, username = username, description = description, isPrivate = isPrivate, context = context, showInvites = showInvites, addMemberQuery = addMemberQuery, canManageAdmins = canManageAdmins, selected = selected, selectedRole = selectedRole, selectedRights = selectedRights, transferMember = transferMember, showDeleteGroup = showDeleteGroup, onBack = onBack) }
    }
    // The sheet edits selectedRole and selectedRights, which live at screen level and are shared
    // with the panels. Dismissing the sheet clears only the target.
    selected.value?.let { target ->
        LynxModalBottomSheet(onDismissRequest = { selected.value = null }) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp), horizontalAlignment = Alignment.Start) {
                Text(target.user.display_name, style = MaterialTheme.typography.titleLarge)
                if (canManageAdmins) {
                    Row(verticalAlignment = Alignment.CenterVertically) { Text("Администратор", Modifier.weight(1f)); Switch(selectedRole.value == "admin", CommunityRoleSwitch(selectedRole)) }
                }
                // Each triple is a label, the key that changeRight understands, and the current
                // value. The "send" key reaches send_messages through the else branch.
                if (canManageAdmins && selectedRole.value == "admin") listOf(
                    Triple("Публиковать сообщения", "send", selectedRights.value.send_messages),
                    Triple("Изменять информацию", "info", selectedRights.value.change_info),
                    Triple("Приглашать участников", "invite", selectedRights.value.invite_users),
                    Triple("Удалять сообщения", "delete", selectedRights.value.delete_messages),
                    Triple("Исключать участников", "ban", selectedRights.value.ban_users),
                    Triple("Назначать администраторов", "admins", selectedRights.value.manage_admins),
                ).forEach { (label, key, checked) -> Row(verticalAlignment = Alignment.CenterVertically) { Text(label, Modifier.weight(1f)); Switch(checked, CommunityRightToggle(key, selectedRights)) } }
                if (canManageAdmins) Button({
                    scope.launch {
                        // The member, the chosen role and the rights are passed together with
                        // every form state, so the helper can reload the screen after saving.
                        communityManagementTransfer(api, groupId, target, selectedRole, selectedRights, scope, onChanged, loading, error, community, members, username, name, description, isPrivate, selected)
                    }
                }, Modifier.fillMaxWidth(), shape = CircleShape) { Text("Сохранить") }
                // The owner may remove anyone. Others need ban_users and cannot remove admins. For
                // example, an admin with ban_users who opens another admin sees no button. The
                // button only opens a confirmation through removeMember.
                if ((community.value?.rights?.ban_users == true || isOwner) && (isOwner || target.role != "admin")) TextButton(CommunityRemoveMemberAction(removeMember, target, selected), Modifier.fillMaxWidth()) { Text("Удалить участника") }
            }
        }
    }
    // Deletion runs only from the confirm button. Both dismissing and cancelling just hide the
    // dialog.
    if (showDeleteGroup.value) AlertDialog({ showDeleteGroup.value = false }, confirmButton = { TextButton(communityManagementDeleteConfirm(scope, onChanged, onBack, api, groupId, error, showDeleteGroup)) { Text("Удалить") } }, dismissButton = { TextButton({ showDeleteGroup.value = false }) { Text("Отмена") } }, title = { Text("Удалить группу?") }, text = { Text("Удалить группу полностью и навсегда? Участники потеряют доступ, история будет удалена.") })
    // Closing this dialog sets the query to null. That also restarts the search effect, which then
    // clears the results.
    addMemberQuery.value?.let { query ->
        AlertDialog(
            { addMemberQuery.value = null },
            confirmButton = { TextButton({ addMemberQuery.value = null }) { Text("Закрыть") } },
            title = { Text("Добавить участника") },
            text = {
                Column {
                    OutlinedTextField(query, { addMemberQuery.value = it }, singleLine = true, shape = CircleShape, label = { Text("Поиск по @username") })
                    // The results list is capped at 320 dp so that long result lists scroll inside
                    // the dialog.
                    LazyColumn(Modifier.then(Modifier.heightIn(max = 320.dp))) {
                        communityManagementSearchResults(addMemberResults, api, groupId, scope, onChanged, loading, error, community, members, username, name, description, isPrivate, addMemberQuery)
                    }
                }
            },
        )
    }
    // The dialog holds the member captured when it opened, so later changes to the selected member
    // do not change who gets removed.
    removeMember.value?.let { target -> AlertDialog({ removeMember.value = null }, confirmButton = { TextButton(communityManagementRemove(api, groupId, target, scope, onChanged, loading, error, community, members, username, name, description, isPrivate, removeMember)) { Text("Удалить") } }, dismissButton = { TextButton({ removeMember.value = null }) { Text("Отмена") } }, title = { Text("Удалить участника?") }, text = { Text(target.user.display_name) }) }
    // The transfer needs this second confirmation. The text states that the current owner keeps
    // the admin role after the transfer.
    transferMember.value?.let { target -> AlertDialog({ transferMember.value = null }, confirmButton = { TextButton(communityManagementTransferConfirm(api, groupId, target, scope, onChanged, loading, error, community, members, username, name, description, isPrivate, transferMember)) { Text("Передать") } }, dismissButton = { TextButton({ transferMember.value = null }) { Text("Отмена") } }, title = { Text("Передать владение?") }, text = { Text("${target.user.display_name} станет владельцем. Ваши права владельца будут сняты; вы останетесь администратором.") }) }
    // Any non-null error shows this dialog. Both dismissing and confirming clear the error.
    error.value?.let { AlertDialog({ error.value = null }, confirmButton = { TextButton({ error.value = null }) { Text("Понятно") } }, text = { Text(it) }) }
}

// Updates one admin right, picked by its key; unknown keys map to sending messages.
internal fun MutableState<CommunityRightsDto>.changeRight(key: String, value: Boolean) {
    // Each branch builds a new rights object with copy, so the state receives a new value and the
    // switches recompose.
    this.value = when (key) {
        "admins" -> this.value.copy(manage_admins = value)
        "delete" -> this.value.copy(delete_messages = value)
        "invite" -> this.value.copy(invite_users = value)
        "ban" -> this.value.copy(ban_users = value)
        "info" -> this.value.copy(change_info = value)
        else -> this.value.copy(send_messages = value)
    }
}
