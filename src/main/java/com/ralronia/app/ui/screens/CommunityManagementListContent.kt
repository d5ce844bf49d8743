/*
 * Fills a lazy list with one clickable row per user in the results state, and wires each row to a
 * CommunityManagementItemClick for that user. Each handler gets the API, community id, coroutine
 * scope and change callback, plus the same MutableState objects the screen holds: loading, error,
 * community, members, the form fields and the add-member query. Whatever a handler writes to those
 * states lands in the screen state that drives this list.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.CommunityMemberDto
import com.ralronia.app.data.UserDto
import kotlinx.coroutines.CoroutineScope

internal class CommunityManagementListContent(
    private val results: MutableState<List<UserDto>>,
    private val api: RalroNiaApi,
    private val id: Long,
    private val scope: CoroutineScope,
    private val onChanged: () -> Unit,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val community: MutableState<CommunityDto?>,
    private val members: MutableState<List<CommunityMemberDto>>,
    private val username: MutableState<String>,
    private val title: MutableState<String>,
    private val description: MutableState<String>,
    private val privateGroup: MutableState<Boolean>,
    private val addMemberQuery: MutableState<String?>
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // Search results for users that can be added to the community
        listScope.items(results.value, key = { user -> user.id }) {
            ListItem(
                headlineContent = CommunityManagementHeadline(it),
                supportingContent = CommunityManagementSupporting(it),
                modifier = Modifier.clickable(onClick = CommunityManagementItemClick(api, id, it, scope, onChanged, loading, error, community, members, username, title, description, privateGroup, addMemberQuery))
            )
        }
    }

}
