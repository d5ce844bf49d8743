package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

/**
 * Builds a string key from the post id, for example 7 becomes "x7".
 */
private object PostIdKeyX : (PostDto) -> Any {
    /**
     * The "x" prefix keeps these keys apart from PostIdKeyP keys like "p7".
     */
    override fun invoke(post: PostDto): Any = "x${post.id}"
}
