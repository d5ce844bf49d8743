/*
 * Draws one community member row for a lazy list, looked up by index in items. The row shows the
 * avatar, the verified name and a role label. It becomes clickable for management only under the
 * rule below, and for admin rows it can offer an ownership-transfer button. Clicks invoke
 * CommunityMemberSelect or TransferMemberAction objects, which receive the shared selection, role,
 * rights and transfer states passed in.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.CommunityMemberDto
import com.ralronia.app.data.CommunityRightsDto
import com.ralronia.app.ui.components.AvatarView
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.components.VerifiedName

internal class CommunityManagementMemberItem(
    private val items: List<CommunityMemberDto>,
    private val canManage: Boolean,
    private val communityState: MutableState<CommunityDto?>,
    private val selectedState: MutableState<CommunityMemberDto?>,
    private val selectedRoleState: MutableState<String>,
    private val rightsState: MutableState<CommunityRightsDto>,
    private val owner: Boolean,
    private val transferState: MutableState<CommunityMemberDto?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, otherwise this throws, so it has to come from the same
        // list.
        val member: CommunityMemberDto = items[index]
        // Example: with canManage false and rights.ban_users true, an admin or member row can be
        // selected. A null community or null rights counts as false, and an owner row is never
        // selectable.
        val manageEnabled: Boolean =
            (canManage || communityState.value?.rights?.ban_users == true) && member.role != "owner"
        // Keyed on member, so the click handler is rebuilt when the row shows a different member
        // and kept across other recompositions.
        val onSelect = remember(member) { CommunityMemberSelect(member, selectedState, selectedRoleState, rightsState) }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().clipRound().clickable(enabled = manageEnabled, onClick = onSelect).padding(vertical = 9.dp),
        ) {
            AvatarView(name = member.user.display_name, avatarUrl = member.user.avatar_url, size = 44.dp)
            Column(
                modifier = Modifier.weight(1f).padding(start = 12.dp),
            ) {
                VerifiedName(text = member.user.display_name, verification = member.user.verification, "user", member.user.id)
                // Any role other than owner or admin, including unknown strings, is shown as a
                // plain member.
                Text(text = when (member.role) {
                    "owner" -> "Владелец"
                    "admin" -> "Администратор"
                    else -> "Участник"
                }, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            }
            // Transfer is offered only when the owner flag is set and the row is an admin, never
            // for plain members or the owner row.
            if (owner && member.role == "admin") {
                val onTransfer = remember(member) { TransferMemberAction(member, transferState) }
                LynxIconButton(onClick = onTransfer) { Icon(Icons.Rounded.SwapHoriz, "Передать владение") }
            }
        }
    }
}
