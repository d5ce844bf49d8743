/*
 * Binds one post's id so each status string reaches onPostStatus with it.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private class PostStatusAction(
    val onPostStatus: (Long, String) -> Unit,
    val p: PostDto,
) : (String) -> Unit {
    override fun invoke(st: String) {
        onPostStatus(p.id, st)
    }
}
