/*
 * Turns an item-based key function into an index-based one by applying key to items[index].
 */
package com.ralronia.app.ui.screens

class FeedStoryItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
