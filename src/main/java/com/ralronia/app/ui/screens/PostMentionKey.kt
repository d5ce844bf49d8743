/*
 * Maps each post to the key "mention" plus its id, so id 7 gives "mention7".
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private object PostMentionKey : Function1<PostDto, Any> {
    override fun invoke(post: PostDto): Any = "mention${post.id}"
}
