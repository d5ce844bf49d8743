package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.SocialUiPrefs

private class DeleteOrHideAction(
    private val post: PostDto,
    private val onDelete: (Long) -> Unit,
    private val prefs: SocialUiPrefs,
    private val hiddenPostIds: MutableState<Set<Long>>
) : () -> Unit {
    override fun invoke() {
        // Own posts are deleted. Other posts are only hidden in local prefs, and onDelete is not
        // called for them.
        if (post.owned_by_me) onDelete(post.id)
        else {
            prefs.setPostHidden(post.id, true)
            hiddenPostIds.value = prefs.hiddenPosts()
        }
    }
}
