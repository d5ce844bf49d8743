/*
 * Switches a comment's id in or out of the expanded set.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.CommunityCommentDto

internal class ToggleExpandAction(

    private val comment: CommunityCommentDto,

    private val expanded: MutableState<Set<Long>>,

) : () -> Unit {



    override fun invoke() {

        // A new set is assigned each time, so with {3}, id 3 gives {} and id 5 gives {3, 5}.
        expanded.value = if (comment.id in expanded.value) {

            expanded.value - comment.id

        } else {

            expanded.value + comment.id

        }

    }

}
