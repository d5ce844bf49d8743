package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.SocialUiPrefs

private class NotInterestedAction(
    private val prefs: SocialUiPrefs,
    private val post: PostDto,
    private val onNotInterested: (Long) -> Unit,
    private val hiddenPostIds: MutableState<Set<Long>>
) : () -> Unit {
    override fun invoke() {
        // Saves first, then rereads the full set so the state matches what was stored. The
        // callback runs last.
        prefs.setPostHidden(post.id, true)
        hiddenPostIds.value = prefs.hiddenPosts()
        onNotInterested(post.id)
    }
}
