/*
 * Sets the semantics content description to a fixed Russian select-message label followed by the
 * message id, so screen readers can tell messages apart.
 */
package com.ralronia.app.ui.screens

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.ralronia.app.data.MessageDto

private class ContentDescriptionSetter(
    private val message: MessageDto,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = "Выбрать сообщение ${message.id}"
    }
}
