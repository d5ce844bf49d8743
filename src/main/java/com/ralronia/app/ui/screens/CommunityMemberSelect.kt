/*
 * Click handler that copies one member, with that member's role and rights, into three shared
 * states so they show matching values.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.CommunityMemberDto
import com.ralronia.app.data.CommunityRightsDto

/**
 * Implementing () -> Unit lets an instance be passed directly where an onClick lambda is expected.
 */
internal class CommunityMemberSelect(
    private val member: CommunityMemberDto,
    private val selected: MutableState<CommunityMemberDto?>,
    private val selectedRole: MutableState<String>,
    private val rights: MutableState<CommunityRightsDto>,
) : () -> Unit {
    override fun invoke() {
        selected.value = member
        selectedRole.value = member.role
        rights.value = member.rights
    }
}
