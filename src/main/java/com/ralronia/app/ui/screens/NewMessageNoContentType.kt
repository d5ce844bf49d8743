/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.ralronia.app.ui.screens

private object NewMessageNoContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
