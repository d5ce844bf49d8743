/*
 * A reusable (String) -> Unit callback that discards its argument.
 */
package com.ralronia.app.ui.screens

private object IgnoredStringCallback : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
