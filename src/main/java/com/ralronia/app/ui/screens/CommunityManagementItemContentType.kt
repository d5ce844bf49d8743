/*
 * Adapts a per-item content type function to an index-based lambda by reading items[index].
 */
package com.ralronia.app.ui.screens

private class CommunityManagementItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
