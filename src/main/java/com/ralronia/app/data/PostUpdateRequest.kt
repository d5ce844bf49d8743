/*
 * Pairs new post text, empty by default, with media ids that default to null.
 */
package com.ralronia.app.data

data class PostUpdateRequest(val text: String = "", val media_ids: List<Long>? = null)
