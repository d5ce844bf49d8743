/*
 * Callable that hands ownership of a community to another member through the API. It passes the
 * transfer call as a lambda to communityManagementScreenPerform, along with the scope, the change
 * callback and the screen's shared states. It then clears the pending-transfer state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.CommunityMemberDto
import com.ralronia.app.data.CommunityTransferRequest
import kotlinx.coroutines.CoroutineScope

internal class CommunityManagementTransfer(
    private val api: RalroNiaApi,
    private val id: Long,
    private val target: CommunityMemberDto,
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
    private val transfer: MutableState<CommunityMemberDto?>
) : () -> Unit {
    override fun invoke() {
        // The new owner is sent to the API as the target's nested user id, wrapped in a
        // CommunityTransferRequest for this community id.
        communityManagementScreenPerform(scope, onChanged, loading, error, api, id, community, members, username, title, description, privateGroup) { api.transferCommunity(id, CommunityTransferRequest(target.user.id)) }
        // Cleared once communityManagementScreenPerform returns, without checking the mutation's outcome, so
        // the pending transfer is dropped whether or not it succeeds.
        transfer.value = null
    }

}
