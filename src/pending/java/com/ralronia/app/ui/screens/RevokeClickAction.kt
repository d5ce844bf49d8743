/*
 * A click handler that first clears the revoke state. It then runs a RevokeInviteAction for this
 * link through communityInvitesScreenOperation, passing the shared scope, busy and error states.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityInviteDto
import kotlinx.coroutines.CoroutineScope

internal class RevokeClickAction(
    private val revokeState: MutableState<CommunityInviteDto?>,
    private val api: RalroNiaApi,
    private val id: Long,
    private val link: CommunityInviteDto,
    private val linksState: MutableState<List<CommunityInviteDto>>,
    private val errorState: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busyState: MutableState<Boolean>,
) : Function0<Unit> {
    override operator fun invoke() {
        // This is cleared before the operation starts, so the state is already null even if the
        // request later fails.
        revokeState.value = null
        communityInvitesScreenOperation(scope, busyState, errorState, RevokeInviteAction(api, id, link, linksState, errorState))
    }
}
