/*
 * Shows a small 20 dp spinner for a community only while the shared joiningId holds that
 * community's id.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.CommunityDto

@Composable
internal fun CommunityJoinProgress(group: CommunityDto, joiningId: MutableState<Long?>) {
    // Once the join flow sets joiningId back to null, this check fails and the spinner disappears.
    if (joiningId.value == group.id) {
        CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
    }
}
