/*
 * Shows the community title in bold through VerifiedName, passing its verification, the kind
 * "community" and its id.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.ui.components.VerifiedName

@Composable
internal fun CommunityTitle(group: CommunityDto) {
    VerifiedName(group.title, group.verification, "community", group.id, fontWeight = FontWeight.Bold)
}
