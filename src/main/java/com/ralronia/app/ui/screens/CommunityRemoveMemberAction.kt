/*
 * Hands a member from the selection to the removal flow: it stores the member in
 * removeMemberState, then clears selectedState.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CommunityMemberDto

internal class CommunityRemoveMemberAction(
    private val removeMemberState: MutableState<CommunityMemberDto?>,
    private val member: CommunityMemberDto,
    private val selectedState: MutableState<CommunityMemberDto?>,
) : () -> Unit {
    override fun invoke() {
        removeMemberState.value = member
        selectedState.value = null
    }
}
