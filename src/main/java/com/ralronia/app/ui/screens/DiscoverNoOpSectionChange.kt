/*
 * Accepts section, handle, id and remove flag, then ignores all four.
 */
package com.ralronia.app.ui.screens

private object DiscoverNoOpSectionChange : (String, String, String, Boolean) -> Unit {
    override fun invoke(section: String, targetHandle: String, targetId: String, remove: Boolean) = Unit
}
