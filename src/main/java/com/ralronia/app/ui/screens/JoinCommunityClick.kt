/*
 * Acts as a click handler: it marks the community as joining, then launches JoinCommunityAction in
 * the given scope, which clears the mark later.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class JoinCommunityClick(
    private val group: CommunityDto,
    private val communityScope: CoroutineScope,
    private val joiningId: MutableState<Long?>,
    private val communityApi: RalroNiaApi,
    private val onOpenCommunity: (ChatDto) -> Unit,
    private val communityError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The id is set before launch so the spinner appears at once, and a repeated click
        // launches another join.
        joiningId.value = group.id
        communityScope.launch {
            JoinCommunityAction(communityApi, group, onOpenCommunity, communityError, joiningId).joinAndOpen()
        }
    }
}
