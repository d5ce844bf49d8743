/*
 * Turns an item-based content-type function into an index-based one by passing items[index] to it.
 */
package com.ralronia.app.ui.screens

class FeedStoryItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
