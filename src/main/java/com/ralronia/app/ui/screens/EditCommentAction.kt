/*
 * Starts editing a comment by storing it in the shared editing state, which replaces any comment
 * already there.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.CommunityCommentDto

internal class EditCommentAction(

    private val comment: CommunityCommentDto,

    private val editing: MutableState<CommunityCommentDto?>,

) : () -> Unit {



    override fun invoke() {

        editing.value = comment

    }

}
