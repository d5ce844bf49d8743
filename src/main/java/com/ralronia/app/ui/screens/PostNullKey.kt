/*
 * Function object that discards its argument and always returns null.
 */
package com.ralronia.app.ui.screens

object PostNullKey : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? = null
}
