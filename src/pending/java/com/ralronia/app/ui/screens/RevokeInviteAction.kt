/*
 * A suspending action that asks the API to revoke one invite (link.id) under id. On success it
 * reloads the invite list through communityInvitesScreenRefresh; otherwise it stores the
 * response's error text in the error state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityInviteDto
import com.ralronia.app.data.errorText

internal class RevokeInviteAction(
    private val api: RalroNiaApi,
    private val id: Long,
    private val link: CommunityInviteDto,
    private val linksState: MutableState<List<CommunityInviteDto>>,
    private val errorState: MutableState<String?>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        invokeSuspend()
    }

    private suspend fun invokeSuspend() {
        val response = api.revokeCommunityInvite(id, link.id)
        // Only a successful response triggers the refresh, so linksState stays unchanged when the
        // revoke fails.
        if (response.isSuccessful) {
            communityInvitesScreenRefresh(api, id, linksState, errorState)
        } else {
            errorState.value = response.errorText()
        }
    }
}
