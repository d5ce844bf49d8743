/*
 * Maps a pair of a comment and a number to the comment's id and ignores the number.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.CommunityCommentDto

private object CommentIdSelector : (Pair<CommunityCommentDto, Int>) -> Long {

    override fun invoke(pair: Pair<CommunityCommentDto, Int>): Long = pair.first.id

}
