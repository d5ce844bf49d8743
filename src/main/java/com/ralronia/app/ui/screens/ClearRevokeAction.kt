/*
 * A no-argument callback that sets the shared invite state to null, so no invite remains stored
 * there.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CommunityInviteDto

internal class ClearRevokeAction(
    private val revokeState: MutableState<CommunityInviteDto?>,
) : Function0<Unit> {
    override operator fun invoke() {
        revokeState.value = null
    }
}
