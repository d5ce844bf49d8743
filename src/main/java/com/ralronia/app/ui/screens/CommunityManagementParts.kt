/*
 * These helpers serve a community management screen. One loader fills the screen's state from two
 * server calls, and action builders wrap role changes, member removal, ownership transfer, adding
 * members and deleting the community. Thin wrappers hand their arguments to list-content builders,
 * and small composables edit the community's fields. All state lives in MutableState holders owned
 * by the caller and passed in. The same set (community, members, username, title, description,
 * privateGroup) that refreshCommunityManagement fills is handed on to the action builders. Field
 * edits stay in those holders until the save request reads them.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.CommunityMemberDto
import com.ralronia.app.data.CommunityMemberRequest
import com.ralronia.app.data.CommunityRightsDto
import com.ralronia.app.data.CommunityUpdateRequest
import com.ralronia.app.ui.components.GalleryMediaItem
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.UserDto
import com.ralronia.app.data.errorText
import com.ralronia.app.ui.components.AvatarView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import retrofit2.Response

// The pieces that CommunityManagementScreen (CommunityManagementScreen.kt) and CommunityManagementContent
// call: loading the community, running a change and reloading, and the list's rows.

/** Loads the community and its members and resets the edit fields from what the server holds. */
internal suspend fun refreshCommunityManagement(
    api: RalroNiaApi,
    id: Long,
    community: MutableState<CommunityDto?>,
    members: MutableState<List<CommunityMemberDto>>,
    username: MutableState<String>,
    title: MutableState<String>,
    description: MutableState<String>,
    privateGroup: MutableState<Boolean>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
) {
    // The community is fetched first and its members second, one after the other in the same
    // coroutine.
    try {
        val c = api.community(id)
        val m = api.communityMembers(id)
        val loaded = c.body()
        // Success needs both responses to be successful and the community body to be present. A
        // missing member body becomes an empty list.
        if (c.isSuccessful && m.isSuccessful && loaded != null) {
            community.value = loaded
            members.value = m.body().orEmpty()
            // The edit fields are overwritten with the server's values, so any unsaved edits are
            // lost on each reload.
            username.value = loaded.username
            title.value = loaded.title
            description.value = loaded.description
            privateGroup.value = loaded.is_private
        } else error.value = (if (c.isSuccessful) m else c).errorText()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine actually stops, rather than being shown as a
        // load error by the branch below.
        throw e
    } catch (e: Exception) {
        // Any other exception, such as a network failure, shows a fixed message in place of a
        // server error.
        error.value = "Не удалось загрузить сообщество"
    } finally {
        // The loading flag is cleared on success, failure and cancellation alike, so the screen
        // never stays stuck in loading.
        loading.value = false
    }
}

/**
 * This passes its arguments to updateCommunityAvatar unchanged and returns its result.
 */
internal suspend fun communityManagementAvatarUpload(
    context: Context, api: RalroNiaApi, photo: GalleryMediaItem, onAvatarChanged: (ChatDto) -> Unit, onChanged: () -> Unit,
    loading: MutableState<Boolean>, community: MutableState<CommunityDto?>, error: MutableState<String?>,
) = updateCommunityAvatar(context, api, photo, onAvatarChanged, onChanged, loading, community, error)

/**
 * CommunityManagementChatTitle returns a composable lambda, which is invoked here to emit the
 * title.
 */
@Composable
internal fun CommunityManagementAppBarTitle(chat: ChatDto) = CommunityManagementChatTitle(chat)()

@Composable
internal fun CommunityManagementAppBarNavigation(onBack: () -> Unit) = CommunityManagementBackButton(onBack)()

/**
 * The content builder returns an extension on the list scope, and it is applied to the receiver at
 * once.
 */
internal fun LazyListScope.communityManagementPanels(
    chat: ChatDto, isOwner: Boolean, name: MutableState<String>, community: MutableState<CommunityDto?>,
    loading: MutableState<Boolean>, showAvatarPicker: MutableState<Boolean>, showLog: MutableState<Boolean>,
    slowmode: MutableIntState, api: RalroNiaApi, groupId: Long, scope: CoroutineScope, onChanged: () -> Unit,
    error: MutableState<String?>, members: MutableState<List<CommunityMemberDto>>, username: MutableState<String>,
    description: MutableState<String>, isPrivate: MutableState<Boolean>, context: Context, showInvites: MutableState<Boolean>,
    addMemberQuery: MutableState<String?>, canManageAdmins: Boolean, selected: MutableState<CommunityMemberDto?>,
    selectedRole: MutableState<String>, selectedRights: MutableState<CommunityRightsDto>,
    transferMember: MutableState<CommunityMemberDto?>, showDeleteGroup: MutableState<Boolean>, onBack: () -> Unit,
) = CommunityManagementContent(
    chat, isOwner, name, community, loading, showAvatarPicker, showLog, slowmode, api, groupId, scope, onChanged, error,
    members, username, description, isPrivate, context, showInvites, addMemberQuery, canManageAdmins, selected,
    selectedRole, selectedRights, transferMember, showDeleteGroup, onBack,
)(this)

/** Saves the role and rights chosen in the member sheet, then closes the sheet. */
internal fun communityManagementTransfer(
    api: RalroNiaApi, id: Long, member: CommunityMemberDto, selectedRole: MutableState<String>,
    rights: MutableState<CommunityRightsDto>, scope: CoroutineScope, onChanged: () -> Unit, loading: MutableState<Boolean>,
    error: MutableState<String?>, community: MutableState<CommunityDto?>, members: MutableState<List<CommunityMemberDto>>,
    username: MutableState<String>, title: MutableState<String>, description: MutableState<String>,
    privateGroup: MutableState<Boolean>, selected: MutableState<CommunityMemberDto?>,
) = CommunityRoleChangeAction(error, loading, api, id, member, selectedRole, rights, scope, onChanged, community, members, username, title, description, privateGroup, selected)()

/**
 * The search results are emitted by applying the builder's result to this list scope, like the
 * panels above.
 */
internal fun LazyListScope.communityManagementSearchResults(
    results: MutableState<List<UserDto>>, api: RalroNiaApi, id: Long, scope: CoroutineScope, onChanged: () -> Unit,
    loading: MutableState<Boolean>, error: MutableState<String?>, community: MutableState<CommunityDto?>,
    members: MutableState<List<CommunityMemberDto>>, username: MutableState<String>, title: MutableState<String>,
    description: MutableState<String>, privateGroup: MutableState<Boolean>, addMemberQuery: MutableState<String?>,
) = CommunityManagementListContent(
    results, api, id, scope, onChanged, loading, error, community, members, username, title, description, privateGroup, addMemberQuery,
)(this)

/**
 * The returned handler is what the confirm button runs to remove the member.
 */
internal fun communityManagementRemove(
    api: RalroNiaApi, id: Long, member: CommunityMemberDto, scope: CoroutineScope, onChanged: () -> Unit,
    loading: MutableState<Boolean>, error: MutableState<String?>, community: MutableState<CommunityDto?>,
    members: MutableState<List<CommunityMemberDto>>, username: MutableState<String>, title: MutableState<String>,
    description: MutableState<String>, privateGroup: MutableState<Boolean>, remove: MutableState<CommunityMemberDto?>,
): () -> Unit = CommunityManagementRemoveMember(api, id, member, scope, onChanged, loading, error, community, members, username, title, description, privateGroup, remove)

/**
 * The returned handler runs the ownership transfer to the target member.
 */
internal fun communityManagementTransferConfirm(
    api: RalroNiaApi, id: Long, target: CommunityMemberDto, scope: CoroutineScope, onChanged: () -> Unit,
    loading: MutableState<Boolean>, error: MutableState<String?>, community: MutableState<CommunityDto?>,
    members: MutableState<List<CommunityMemberDto>>, username: MutableState<String>, title: MutableState<String>,
    description: MutableState<String>, privateGroup: MutableState<Boolean>, transfer: MutableState<CommunityMemberDto?>,
): () -> Unit = CommunityManagementTransfer(api, id, target, scope, onChanged, loading, error, community, members, username, title, description, privateGroup, transfer)

/** Deletes the community for everyone, then leaves the screen. */
internal fun communityManagementDeleteConfirm(
    scope: CoroutineScope, onChanged: () -> Unit, onBack: () -> Unit, api: RalroNiaApi, id: Long,
    error: MutableState<String?>, showDeleteGroup: MutableState<Boolean>,
): () -> Unit = {
    showDeleteGroup.value = false
    scope.launch {
        // runCatching turns any thrown exception into a null response.
        val response = runCatching { api.deleteCommunity(id) }.getOrNull()
        // On success the caller is told first, then the screen closes. A server failure shows the
        // server's error text, and a null response shows the no-connection message. The dialog
        // flag was cleared before the request, so the dialog is already gone either way.
        if (response?.isSuccessful == true) { onChanged(); onBack() } else error.value = response?.errorText() ?: "Нет соединения с сервером"
    }
}

/**
 * The display name is shown, or the login when the name is blank.
 */
internal fun CommunityManagementHeadline(user: UserDto): @Composable () -> Unit = { Text(user.display_name.ifBlank { user.username }) }

/**
 * The supporting line shows the login with an "@" prefix.
 */
internal fun CommunityManagementSupporting(user: UserDto): @Composable () -> Unit = { Text("@${user.username}") }

/** Adds the found user to the community and closes the add-member dialog. */
internal fun CommunityManagementItemClick(
    api: RalroNiaApi, id: Long, user: UserDto, scope: CoroutineScope, onChanged: () -> Unit, loading: MutableState<Boolean>,
    error: MutableState<String?>, community: MutableState<CommunityDto?>, members: MutableState<List<CommunityMemberDto>>,
    username: MutableState<String>, title: MutableState<String>, description: MutableState<String>,
    privateGroup: MutableState<Boolean>, addMemberQuery: MutableState<String?>,
): () -> Unit = {
    communityManagementScreenPerform(scope, onChanged, loading, error, api, id, community, members, username, title, description, privateGroup) {
        // The request body lists a single user id, the one chosen from the search results.
        api.addCommunityMembers(id, CommunityMemberRequest(listOf(user.id)))
    }
    addMemberQuery.value = null
}

/**
 * This and the next two readers return the holder's current value without subscribing to anything
 * new.
 */
internal fun MutableState<CommunityDto?>.readCommunity() = value
internal fun MutableState<Boolean>.readPrivateGroup() = value
internal fun MutableState<List<CommunityMemberDto>>.readMembers() = value
/**
 * Each member is wrapped in a CommunityMemberKey and returned as Any.
 */
internal fun memberKey(member: CommunityMemberDto): Any = CommunityMemberKey(member)

@Composable
internal fun LazyItemScope.CommunityHeader(
    owner: Boolean, title: MutableState<String>, community: MutableState<CommunityDto?>,
    loading: MutableState<Boolean>, avatarPicker: MutableState<Boolean>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The avatar is drawn at 64 dp with preview disabled, so tapping it does not open a
        // viewer.
        AvatarView(title.value, community.value?.avatar_url, 64.dp, enablePreview = false)
        Column(Modifier.padding(start = 12.dp)) {
            // The server's title is shown while one is loaded; before that, the edited title
            // stands in.
            Text(community.value?.title ?: title.value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // Only the owner sees the photo button, and it is disabled while a request or load is
            // running.
            if (owner) TextButton({ avatarPicker.value = true }, enabled = !loading.value) { Text("Изменить фото") }
        }
    }
}

@Composable
internal fun LazyItemScope.CommunityLogButton(logOpen: MutableState<Boolean>) = with(LogOpenItem(logOpen)) { invoke() }

/** Slow mode: the interval between a member's messages; the chip follows what the server accepted. */
@Composable
internal fun LazyItemScope.CommunityGroupActions(
    slowSeconds: MutableIntState, loading: MutableState<Boolean>, api: RalroNiaApi, id: Long, scope: CoroutineScope,
    onChanged: () -> Unit, error: MutableState<String?>, community: MutableState<CommunityDto?>,
    members: MutableState<List<CommunityMemberDto>>, username: MutableState<String>, title: MutableState<String>,
    description: MutableState<String>, privateGroup: MutableState<Boolean>,
) = SlowModeSection(api, id, scope, onChanged, slowSeconds, loading, error, community, members, username, title, description, privateGroup)

@Composable
internal fun LazyItemScope.CommunityChatLink(chat: ChatDto) {
    // A channel is labelled "Канал" and every other kind "Группа", followed by the member count.
    Text(
        "${if (chat.kind == "channel") "Канал" else "Группа"} · ${chat.member_count} участников",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
internal fun LazyItemScope.CommunityTitleField(title: MutableState<String>) {
    // Input is cut to 100 characters on every change, so a longer paste is truncated, not
    // rejected.
    OutlinedTextField(title.value, { title.value = it.take(100) }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("Название") })
}

@Composable
internal fun LazyItemScope.CommunityDescriptionField(description: MutableState<String>) {
    // The description is capped at 1000 characters the same way.
    OutlinedTextField(description.value, { description.value = it.take(1000) }, Modifier.fillMaxWidth(), label = { Text("Описание") })
}

@Composable
internal fun LazyItemScope.CommunityPrivateToggle(privateGroup: MutableState<Boolean>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Закрытое сообщество", Modifier.weight(1f))
        // The switch only changes local state; the server learns of it when the save request runs.
        Switch(privateGroup.value, { privateGroup.value = it })
    }
}

@Composable
internal fun LazyItemScope.CommunityUsernameField(username: MutableState<String>) {
    OutlinedTextField(
        username.value, { username.value = it.lowercase().replace(Regex("[^a-z0-9_]"), "") }, Modifier.fillMaxWidth(),
        singleLine = true, label = { Text("Публичный адрес") }, prefix = { Text("@") },
    )
}

@Composable
internal fun LazyItemScope.CommunitySaveButton(
    api: RalroNiaApi, id: Long, title: MutableState<String>, description: MutableState<String>,
    privateGroup: MutableState<Boolean>, username: MutableState<String>, scope: CoroutineScope, onChanged: () -> Unit,
    loading: MutableState<Boolean>, error: MutableState<String?>, community: MutableState<CommunityDto?>,
    members: MutableState<List<CommunityMemberDto>>,
) = CommunityManagementButtonItem(api, id, title, description, privateGroup, username, scope, onChanged, loading, error, community, members)(this)

/** The save request: the edited fields, and the username only while the community is public. */
internal fun CommunityManagementSaveBlock(
    api: RalroNiaApi, id: Long, title: MutableState<String>, description: MutableState<String>,
    privateGroup: MutableState<Boolean>, username: MutableState<String>,
): suspend () -> Response<*> = {
    val request = CommunityUpdateRequest(
        title.value.trim(), description.value.trim(), privateGroup.value,
        username.value.trim().takeIf { !privateGroup.value && it.isNotBlank() },
    )
    api.updateCommunity(id, request)
}

@Composable
internal fun LazyItemScope.CommunityPublicUrl(url: String, context: Context) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(url, Modifier.weight(1f), color = MaterialTheme.colorScheme.primary)
        // Sharing sends the address as plain text through the share sheet.
        TextButton({ shareCommunityText(context, url) }) { Text("Поделиться") }
    }
}

@Composable
internal fun LazyItemScope.CommunityInvitesToggle(invitesOpen: MutableState<Boolean>) = CommunityInviteOpenButton(invitesOpen)

/** Makes a new invite link with the server's defaults and hands it to the share sheet. */
@Composable
internal fun LazyItemScope.CommunityInviteAction(
    scope: CoroutineScope, api: RalroNiaApi, id: Long, context: Context, chat: ChatDto, error: MutableState<String?>,
) = CommunityInviteButton(scope, api, id, context, chat, error)

@Composable
internal fun LazyItemScope.CommunityAddMemberField(addMemberQuery: MutableState<String?>) = CommunityAddMemberButton(addMemberQuery)

@Composable
internal fun LazyItemScope.CommunityDeleteButton(deleteGroup: MutableState<Boolean>) = with(DeleteGroupItem(deleteGroup)) { invoke() }

@Composable
internal fun LazyItemScope.CommunityLeaveButton(
    scope: CoroutineScope, onChanged: () -> Unit, onBack: () -> Unit, api: RalroNiaApi, id: Long, error: MutableState<String?>,
) = with(LeaveGroupItem(scope, onChanged, onBack, api, id, error)) { invoke() }

internal fun shareCommunityText(context: Context, text: String) {
    // A plain-text ACTION_SEND intent carries the text as EXTRA_TEXT.
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    // The chooser has no title. FLAG_ACTIVITY_NEW_TASK lets it start from a Context that is not an
    // Activity, which Android otherwise refuses.
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
