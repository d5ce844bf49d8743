/*
 * No-argument action that passes the bound post's id to onLike.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private class LikeAction(
    val onLike: (Long) -> Unit,
    val p: PostDto,
) : () -> Unit {
    override fun invoke() {
        onLike(p.id)
    }
}
