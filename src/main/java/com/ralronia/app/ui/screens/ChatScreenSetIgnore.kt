/*
 * Takes a set of Long ids and does nothing with them.
 */
package com.ralronia.app.ui.screens

private object ChatScreenSetIgnore : (Set<Long>) -> Unit {
    override fun invoke(values: Set<Long>) = Unit
}
