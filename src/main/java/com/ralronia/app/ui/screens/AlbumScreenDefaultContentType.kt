/*
 * A content-type function that returns null for every item, whatever it is.
 */
package com.ralronia.app.ui.screens

object AlbumScreenDefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
