/*
 * Reports whether liked; the likes count is nullable and defaults to null.
 */
package com.ralronia.app.data

data class LikeResponse(
    val liked: Boolean,
    val likes: Int? = null
)
