/*
 * Turns a per-item content-type function into one looked up by list index.
 */
package com.ralronia.app.ui.screens

class AlbumScreenContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
