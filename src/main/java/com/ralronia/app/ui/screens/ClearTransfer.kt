/*
 * Callable that cancels a pending ownership transfer by setting the shared state holding the
 * target member to null.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CommunityMemberDto

internal class ClearTransfer(
    private val transfer: MutableState<CommunityMemberDto?>
) : () -> Unit {
    override fun invoke() {
        transfer.value = null
    }

}
