/*
 * Callable that removes one member from a community through the API. It passes the removal call as
 * a lambda to communityManagementScreenPerform, along with the scope, the change callback and the
 * screen's shared states. It then clears the pending-removal state, so the selection is gone after
 * the call.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.CommunityMemberDto
import kotlinx.coroutines.CoroutineScope

internal class CommunityManagementRemoveMember(
    private val api: RalroNiaApi,
    private val id: Long,
    private val member: CommunityMemberDto,
    private val scope: CoroutineScope,
    private val onChanged: () -> Unit,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val community: MutableState<CommunityDto?>,
    private val members: MutableState<List<CommunityMemberDto>>,
    private val username: MutableState<String>,
    private val title: MutableState<String>,
    private val description: MutableState<String>,
    private val privateGroup: MutableState<Boolean>,
    private val remove: MutableState<CommunityMemberDto?>
) : () -> Unit {
    override fun invoke() {
        // The API identifies the member by its nested user id together with the community id, not
        // by the member object itself.
        communityManagementScreenPerform(scope, onChanged, loading, error, api, id, community, members, username, title, description, privateGroup) { api.removeCommunityMember(id, member.user.id) }
        // Cleared once communityManagementScreenPerform returns, without checking the mutation's outcome, so
        // the pending removal is dropped either way.
        remove.value = null
    }

}
