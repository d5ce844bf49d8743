/*
 * Draws a 116 dp AvatarView labelled with the display name, or with the username when the display
 * name is blank.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.UserDto
import com.ralronia.app.ui.components.AvatarView

private class EditProfileAvatar(
    private val user: UserDto
) {
    @Composable
    operator fun invoke() {
        AvatarView(if (user.display_name.isBlank()) user.username else user.display_name, user.avatar_url, 116.dp)
    }
}
