/*
 * Adapts a Boolean toggle callback into a change of one named right, passing its fixed key and the
 * new value to changeRight.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CommunityRightsDto

internal class CommunityRightToggle(
    private val key: String,
    private val rightsState: MutableState<CommunityRightsDto>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        rightsState.changeRight( key, value)
    }
}
