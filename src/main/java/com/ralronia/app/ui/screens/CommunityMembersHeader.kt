/*
 * Renders the bold title of the members list, with a count taken from the size of the shared
 * member list.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.ralronia.app.data.CommunityMemberDto

@Composable
internal fun LazyItemScope.CommunityMembersHeader(members: MutableState<List<CommunityMemberDto>>) {
    Text(
        "Участники · ${members.value.size}",
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium,
    )
}
