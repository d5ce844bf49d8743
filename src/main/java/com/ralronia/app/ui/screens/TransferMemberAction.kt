/*
 * Acts as a click handler that stores its member in transferState, leaving the response to
 * whatever reads that state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CommunityMemberDto

internal class TransferMemberAction(
    private val member: CommunityMemberDto,
    private val transferState: MutableState<CommunityMemberDto?>
) : () -> Unit {
    override fun invoke() {
        transferState.value = member
    }
}
