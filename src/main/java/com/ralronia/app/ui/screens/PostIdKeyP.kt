package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

/**
 * Builds a string key from the post id, for example 7 becomes "p7".
 */
private object PostIdKeyP : (PostDto) -> Any {
    /**
     * The "p" prefix keeps these keys apart from PostIdKeyX keys like "x7".
     */
    override fun invoke(post: PostDto): Any = "p${post.id}"
}
