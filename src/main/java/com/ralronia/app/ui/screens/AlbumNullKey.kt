/*
 * Function object that ignores its argument and always returns null.
 */
package com.ralronia.app.ui.screens

object AlbumNullKey : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? = null
}
