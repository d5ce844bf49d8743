/*
 * Parameterless action that does nothing; invoking it only returns Unit.
 */
package com.ralronia.app.ui.screens

private object DiscoverNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
