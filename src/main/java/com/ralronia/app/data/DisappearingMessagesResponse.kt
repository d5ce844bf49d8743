/*
 * Holds a single seconds count, which defaults to zero when none is given.
 */
package com.ralronia.app.data

data class DisappearingMessagesResponse(val seconds: Int = 0)
