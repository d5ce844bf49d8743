/*
 * Sets a fixed Russian content description on the semantics receiver it gets, as one stateless
 * object reusable as a Compose semantics block.
 */
package com.ralronia.app.ui.screens

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object FullStoryCaptionDescription : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = "Полная подпись истории"
    }
}
