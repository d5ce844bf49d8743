/*
 * Key function that returns null for every item, whatever is passed.
 */
package com.ralronia.app.ui.screens

private object CommunityManagementNullKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
