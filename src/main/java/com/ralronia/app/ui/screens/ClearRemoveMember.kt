/*
 * Callable that cancels a pending member removal by setting the shared state holding that member
 * to null.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CommunityMemberDto

internal class ClearRemoveMember(
    private val remove: MutableState<CommunityMemberDto?>
) : () -> Unit {
    override fun invoke() {
        remove.value = null
    }

}
