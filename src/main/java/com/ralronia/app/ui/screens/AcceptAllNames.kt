/*
 * A name predicate that returns true for every name it is given.
 */
package com.ralronia.app.ui.screens

internal object AcceptAllNames : (String) -> Boolean {
    override fun invoke(name: String): Boolean = true
}
