/*
 * Page-load callback that ignores its Boolean flag, so it never loads anything.
 */
package com.ralronia.app.ui.screens

internal object FeedScreenNoOpLoadMore : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = Unit
}
