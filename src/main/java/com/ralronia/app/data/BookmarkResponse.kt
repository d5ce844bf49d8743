/*
 * Carries whether an item is saved; saved defaults to false when omitted.
 */
package com.ralronia.app.data

data class BookmarkResponse(val saved: Boolean = false)
