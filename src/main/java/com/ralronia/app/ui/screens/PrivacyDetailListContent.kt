/*
 * Builds the body of the privacy detail list: when called with a LazyListScope, it adds five items
 * in a fixed order, which are the question, the options, the note, the exceptions button and the
 * page note. Choices leave only through the onPrivacy and onExceptions callbacks.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import com.ralronia.app.ui.icons.LynxIcons

// List body of the privacy detail page: question, options, the shared
// note, the exceptions button and the page's own note.
internal class PrivacyDetailListContent(
    private val question: String,
    private val privacy: String,
    private val onPrivacy: (String) -> Unit,
    private val exceptionLabel: String,
    private val exceptionsCount: Int,
    private val onExceptions: () -> Unit,
    private val note: String,
) : (LazyListScope) -> Unit {
    override fun invoke(body: LazyListScope) {
        body.item { PrivacyQuestionItem(question) }
        body.item {
            PrivacyOptionsItem(privacy, onPrivacy)
        }
        body.item { RalroNiaNote() }
        body.item {
            // The subtitle joins the count and a fixed word, so a count of 3 shows "3
            // пользователей".
            SettingButton(LynxIcons.Outlined.lock, exceptionLabel,
                "${exceptionsCount} ${"пользователей"}", onExceptions)
        }
        body.item { Text(note, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
    }
}
