/*
 * A content-type function that ignores its argument and always returns null, so every item gets
 * the same type.
 */
package com.ralronia.app.ui.screens

object FeedStoryNoContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
