/*
 * Opens a profile by passing the user's username to the callback.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.UserDto

private fun OpenUserProfile(
    onOpenByUsername: (String) -> Unit,
    user: UserDto,
) {
    onOpenByUsername(user.username)
}
