/*
 * Maps an index to the username of storyGroups[index]. An index outside the list throws.
 */
package com.ralronia.app.ui.screens

internal class FeedStoryUsername(
    private val storyGroups: List<StoryGroup>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = storyGroups[index].username
}
