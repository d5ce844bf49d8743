/*
 * Callback that takes one String and ignores it, so invoking it has no effect.
 */
package com.ralronia.app.ui.screens

private class PostCardNoOpStringAction : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
