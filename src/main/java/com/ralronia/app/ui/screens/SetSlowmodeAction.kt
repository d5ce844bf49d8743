/*
 * Acts as a click handler that sends one slowmode value for community id through
 * communityManagementScreenPerform, which also receives the screen's loading, error, community and
 * form field states. The block it passes returns the response after a success check writes the
 * value into slowSecondsState.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.CommunityMemberDto
import com.ralronia.app.data.CommunitySlowmodeDto
import kotlinx.coroutines.CoroutineScope

/**
 * seconds is fixed at construction, so each slowmode option needs its own instance.
 */
internal class SetSlowmodeAction(
    private val api: RalroNiaApi,
    private val id: Long,
    private val seconds: Int,
    private val slowSecondsState: MutableIntState,
    private val scope: CoroutineScope,
    private val onChanged: () -> Unit,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val communityState: MutableState<CommunityDto?>,
    private val membersState: MutableState<List<CommunityMemberDto>>,
    private val usernameState: MutableState<String>,
    private val titleState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val privateGroupState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        communityManagementScreenPerform(scope, onChanged, loadingState, errorState, api, id, communityState, membersState, usernameState, titleState, descriptionState, privateGroupState) {
            // The local value changes only once the server has accepted it
            api.setCommunitySlowmode(id, CommunitySlowmodeDto(seconds)).also {
                // For example, choosing 30 while the state holds 0 leaves it at 0 when the
                // response fails, and sets it to 30 on success.
                if (it.isSuccessful) slowSecondsState.intValue = seconds
            }
        }
    }
}
