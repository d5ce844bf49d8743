/*
 * A content-type function that returns null for any item and ignores its argument.
 */
package com.ralronia.app.ui.screens

object NullChannelContentType : (Any?) -> Nothing? {
    override fun invoke(ignored: Any?): Nothing? = null
}
