package com.ralronia.app.ui.screens

/**
 * The username is fixed at construction, so every call opens that same profile.
 */
private class PostCardProfileAction(
    private val onProfile: (String) -> Unit,
    private val username: String,
) : () -> Unit {
    override fun invoke() { onProfile(username) }
}
