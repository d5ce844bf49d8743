/*
 * Lays out the community management screen as items of a lazy list, given as a callable that takes
 * a LazyListScope. Each invocation reads the shared community, member and form states and decides
 * which sections to add. The header, chat link and member list are always added. The log, group,
 * edit, invite, delete and leave sections depend on ownership, the user's role, the chat kind and
 * the rights in the loaded community. The same MutableState objects are handed to the child
 * composables and actions, so their edits flow back through them into the next build of this list.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.CommunityMemberDto
import com.ralronia.app.data.CommunityRightsDto
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own; every field is passed in by the caller and only read or forwarded
 * here.
 */
internal class CommunityManagementContent(
    private val chat: ChatDto,
    private val owner: Boolean,
    private val titleState: MutableState<String>,
    private val communityState: MutableState<CommunityDto?>,
    private val loadingState: MutableState<Boolean>,
    private val avatarPickerState: MutableState<Boolean>,
    private val logOpenState: MutableState<Boolean>,
    private val slowSecondsState: MutableIntState,
    private val api: RalroNiaApi,
    private val id: Long,
    private val scope: CoroutineScope,
    private val onChanged: () -> Unit,
    private val errorState: MutableState<String?>,
    private val membersState: MutableState<List<CommunityMemberDto>>,
    private val usernameState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val privateGroupState: MutableState<Boolean>,
    private val context: Context,
    private val invitesOpenState: MutableState<Boolean>,
    private val addMemberQueryState: MutableState<String?>,
    private val canManage: Boolean,
    private val selectedState: MutableState<CommunityMemberDto?>,
    private val selectedRoleState: MutableState<String>,
    private val rightsState: MutableState<CommunityRightsDto>,
    private val transferState: MutableState<CommunityMemberDto?>,
    private val deleteGroupState: MutableState<Boolean>,
    private val onBack: () -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            CommunityHeader(owner, titleState, communityState, loadingState, avatarPickerState)
        }
        // A missing community gives a null role, which is not in the set, so the log button stays
        // hidden until the community loads.
        if (communityState.readCommunity()?.my_role in setOf("owner", "admin")) {
            lazyColumn.item { CommunityLogButton(logOpenState) }
        }
        // Only group chats get these actions; a non-owner needs change_info to be exactly true, so
        // null rights or a null community hide them.
        if (chat.kind == "group" && (owner || communityState.readCommunity()?.rights?.change_info == true)) {
            lazyColumn.item {
                CommunityGroupActions(slowSecondsState, loadingState, api, id, scope, onChanged, errorState, communityState, membersState, usernameState, titleState, descriptionState, privateGroupState)
            }
        }
        lazyColumn.item { CommunityChatLink(chat) }
        if (owner || communityState.readCommunity()?.rights?.change_info == true) {
            lazyColumn.item { CommunityTitleField(titleState) }
            lazyColumn.item { CommunityDescriptionField(descriptionState) }
            lazyColumn.item { CommunityPrivateToggle(privateGroupState) }
            // The username field appears only while the group is public; switching the toggle to
            // private drops it on the next build.
            if (!privateGroupState.readPrivateGroup()) {
                lazyColumn.item { CommunityUsernameField(usernameState) }
            }
            lazyColumn.item {
                CommunitySaveButton(api, id, titleState, descriptionState, privateGroupState, usernameState, scope, onChanged, loadingState, errorState, communityState, membersState)
            }
        }
        // A blank public link is treated as no link at all.
        val publicUrl = communityState.readCommunity()?.public_url?.takeIf { it.isNotBlank() }
        if (publicUrl != null) {
            lazyColumn.item { CommunityPublicUrl(publicUrl, context) }
        }
        // The three invite items share this same condition, so they appear or hide together.
        if (owner || communityState.readCommunity()?.rights?.invite_users == true) {
            lazyColumn.item { CommunityInvitesToggle(invitesOpenState) }
        }
        if (owner || communityState.readCommunity()?.rights?.invite_users == true) {
            lazyColumn.item { CommunityInviteAction(scope, api, id, context, chat, errorState) }
        }
        if (owner || communityState.readCommunity()?.rights?.invite_users == true) {
            lazyColumn.item { CommunityAddMemberField(addMemberQueryState) }
        }
        lazyColumn.item { CommunityMembersHeader(membersState) }
        val members = membersState.readMembers()
        val memberItem = CommunityManagementMemberItem(members, canManage, communityState, selectedState, selectedRoleState, rightsState, owner, transferState)
        // The count and the item lambda use the same captured members list, so each index always
        // points into the list the keys were computed from.
        lazyColumn.items(members.size, key = { index -> memberKey(members[index]) }) { index -> memberItem(this, index) }
        // Exactly one of delete or leave is shown: owners get delete, everyone else gets leave.
        if (owner) lazyColumn.item { CommunityDeleteButton(deleteGroupState) }
        if (!owner) lazyColumn.item { CommunityLeaveButton(scope, onChanged, onBack, api, id, errorState) }
    }
}
