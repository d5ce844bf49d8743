/*
 * Content-type function that ignores its item and always returns null.
 */
package com.ralronia.app.ui.screens

private object NoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
