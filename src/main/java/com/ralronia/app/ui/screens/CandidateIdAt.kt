/*
 * Returns the id of the candidate chat at an index; out-of-range indexes throw.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.ChatDto

internal class CandidateIdAt(private val candidates: List<ChatDto>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = candidates[index].id
}
