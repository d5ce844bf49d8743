/*
 * Callback that accepts a Boolean and does nothing with it.
 */
package com.ralronia.app.ui.screens

private object HomeScreenNoOpBoolean : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
