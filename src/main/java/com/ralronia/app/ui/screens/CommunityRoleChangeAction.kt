/*
 * Submits a member's role change: it passes an update request to communityManagementScreenPerform
 * together with the shared screen states, then clears the member selection.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.CommunityMemberDto
import com.ralronia.app.data.CommunityRightsDto
import com.ralronia.app.data.CommunityRoleRequest
import kotlinx.coroutines.CoroutineScope

internal class CommunityRoleChangeAction(
    private val errorState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
    private val api: RalroNiaApi,
    private val id: Long,
    private val member: CommunityMemberDto,
    private val selectedRoleState: MutableState<String>,
    private val rightsState: MutableState<CommunityRightsDto>,
    private val scope: CoroutineScope,
    private val onChanged: () -> Unit,
    private val communityState: MutableState<CommunityDto?>,
    private val membersState: MutableState<List<CommunityMemberDto>>,
    private val usernameState: MutableState<String>,
    private val titleState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val privateGroupState: MutableState<Boolean>,
    private val selectedState: MutableState<CommunityMemberDto?>,
) : () -> Unit {
    override fun invoke() {
        // The request lambda reads selectedRoleState and rightsState when it runs, so it sends
        // whatever role and rights are set at that moment, keyed by the community id and the
        // member's user id.
        communityManagementScreenPerform(scope = scope, onChanged = onChanged, loading = loadingState, error = errorState, api = api, id = id, community = communityState, members = membersState, username = usernameState, title = titleState, description = descriptionState, privateGroup = privateGroupState) { api.updateCommunityMember(id, member.user.id, CommunityRoleRequest(selectedRoleState.value, rightsState.value)) }
        // The selection is cleared as soon as communityManagementScreenPerform returns, regardless
        // of how the request itself turns out.
        selectedState.value = null
    }
}
