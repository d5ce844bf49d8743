/*
 * Function object that maps each PostDto to its id, returned as Any?.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private object PostIdSelector : Function1<PostDto, Any?> {
    override fun invoke(it: PostDto): Any? {
        return it.id
    }
}
