/*
 * Holds the state for managing one community: the loaded community, its member list, confirmation
 * flags, the selected tab, and the role, rights, invite and edit fields. A LaunchedEffect keyed on
 * the id calls refresh, which requests the community and then its members. When both succeed,
 * their data fills the state; otherwise actionMsg gets the error text. Either way, loading drops
 * to false.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.RalroNiaRepository
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.CommunityMemberDto
import com.ralronia.app.data.CommunityRightsDto
import com.ralronia.app.data.UserDto
import com.ralronia.app.data.errorText

@Composable
fun CommunityManagementScreen(
    repository: RalroNiaRepository,
    communityId: Long,
    onBack: () -> Unit,
    onDeletedPop: (() -> Unit)? = null,
) {
    val api: RalroNiaApi = repository.api
    var community by remember { mutableStateOf<CommunityDto?>(null) }
    var confirmDeleteCommunity by remember { mutableStateOf(false) }
    var confirmLeave by remember { mutableStateOf(false) }
    var confirmTransfer by remember { mutableStateOf(false) }
    var tab by remember { mutableIntStateOf(0) }
    var members by remember { mutableStateOf<List<CommunityMemberDto>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var pickUserForRole by remember { mutableStateOf<CommunityMemberDto?>(null) }
    var roleName by remember { mutableStateOf("") }
    var rights by remember { mutableStateOf<CommunityRightsDto?>(null) }
    var showRightsDialog by remember { mutableStateOf(false) }
    var confirmKick by remember { mutableStateOf<CommunityMemberDto?>(null) }
    var inviteQuery by remember { mutableStateOf("") }
    var inviteResults by remember { mutableStateOf<List<UserDto>>(emptyList()) }
    var confirmBlock by remember { mutableStateOf<CommunityMemberDto?>(null) }
    var actionMsg by remember { mutableStateOf("") }
    var editTitle by remember { mutableStateOf("") }
    var editDesc by remember { mutableStateOf("") }
    // Defaults to private, and refresh also falls back to true when the loaded community or its
    // is_private is null.
    var editPrivate by remember { mutableStateOf(true) }
    var editSlug by remember { mutableStateOf("") }

    // Reloads the community and its members and resets the edit fields from the loaded data.
    suspend fun refresh() {
        try {
            // The two requests run one after another, and the members request is still sent when
            // the community request has failed.
            val c = api.community(communityId)
            val m = api.communityMembers(communityId)
            // Nothing is overwritten unless both succeed, so a failed reload keeps the previous
            // community, members and edits.
            if (c.isSuccessful && m.isSuccessful) {
                community = c.body()
                members = m.body() ?: emptyList()
                editSlug = community?.username ?: ""
                editTitle = community?.title ?: ""
                editDesc = community?.description ?: ""
                editPrivate = community?.is_private ?: true
            } else {
                // The community error wins. For example, a community 404 with members 200 shows
                // the community's error text.
                actionMsg = (if (c.isSuccessful) m else c).errorText()
            }
        } catch (_: Exception) {
            actionMsg = "Не удалось обновить участников"
        } finally {
            // Clears the spinner after success, an error response or an exception alike.
            loading = false
        }
    }

    // Reruns whenever communityId changes.
    LaunchedEffect(communityId) { refresh() }
}
