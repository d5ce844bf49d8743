/*
 * Key function that returns null for every item, so no explicit key is set.
 */
package com.ralronia.app.ui.screens

private object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
