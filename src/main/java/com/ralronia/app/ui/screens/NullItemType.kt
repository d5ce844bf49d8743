/*
 * Content type function that returns null for every item.
 */
package com.ralronia.app.ui.screens

object NullItemType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
