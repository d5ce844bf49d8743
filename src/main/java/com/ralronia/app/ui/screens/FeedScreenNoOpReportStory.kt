/*
 * Story-report callback that ignores the id it is given and does nothing.
 */
package com.ralronia.app.ui.screens

internal object FeedScreenNoOpReportStory : (Long) -> Unit {
    override fun invoke(id: Long) = Unit
}
