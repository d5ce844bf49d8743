/*
 * Content-type function that returns null for every item, so no content type is set.
 */
package com.ralronia.app.ui.screens

private object DefaultItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
