/*
 * Gives each post a list key made of a fixed prefix and its id.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private object PostKey : (PostDto) -> Any {
    override fun invoke(p: PostDto): Any = "myp" + p.id
}
