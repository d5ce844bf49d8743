/*
 * A story-name predicate that accepts every name, whatever its content.
 */
package com.ralronia.app.ui.screens

internal object AcceptAllStoryNames : (String) -> Boolean {
    override fun invoke(name: String): Boolean = true
}
