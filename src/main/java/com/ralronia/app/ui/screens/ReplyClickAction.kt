/*
 * Starts a reply by making the comment the reply target, expanding its thread root and creating a
 * new client id.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.CommunityCommentDto

import java.util.UUID

internal class ReplyClickAction(

    private val comment: CommunityCommentDto,

    private val replyTo: MutableState<CommunityCommentDto?>,

    private val expanded: MutableState<Set<Long>>,

    private val comments: MutableState<List<CommunityCommentDto>>,

    private val clientId: MutableState<String>,

) : () -> Unit {



    override fun invoke() {

        replyTo.value = comment

        // The root is looked up in the current list, and adding an id that is already expanded
        // leaves the set unchanged.
        expanded.value = expanded.value + rootId(comments.value, comment)

        // Every reply click gets a fresh random UUID string.
        clientId.value = UUID.randomUUID().toString()

    }

}
