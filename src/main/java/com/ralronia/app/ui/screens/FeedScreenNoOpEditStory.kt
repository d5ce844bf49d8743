/*
 * Five-argument story-edit callback that ignores every argument and does nothing at all.
 */
package com.ralronia.app.ui.screens

internal object FeedScreenNoOpEditStory : (Long, String, String, String, Int) -> Unit {
    override fun invoke(
        id: Long,
        first: String,
        second: String,
        third: String,
        number: Int
    ) = Unit
}
