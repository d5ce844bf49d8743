/*
 * Binds one user so that calling it passes that user's username to onOpenUser.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.UserDto

private class NewMessageOpenUser(
    private val onOpenUser: (String) -> Unit,
    private val user: UserDto
) : () -> Unit {
    override fun invoke() {
        onOpenUser(user.username)
    }
}
