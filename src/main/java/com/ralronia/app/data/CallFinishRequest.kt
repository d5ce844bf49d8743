/*
 * Request body that finishes a call, with the end action as the default.
 */
package com.ralronia.app.data

data class CallFinishRequest(
    val action: String = "end",
    val ended_at: String? = null,
)
