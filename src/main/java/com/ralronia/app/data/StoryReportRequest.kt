/*
 * Holds a report reason, defaulting to an empty string when omitted.
 */
package com.ralronia.app.data

data class StoryReportRequest(
    val reason: String = "",
)
