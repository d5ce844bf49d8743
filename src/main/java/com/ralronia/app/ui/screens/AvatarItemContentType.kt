/*
 * Returns null for every index, so all thumbnails share one content type.
 */
package com.ralronia.app.ui.screens

internal class AvatarItemContentType(private val items: List<String>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
