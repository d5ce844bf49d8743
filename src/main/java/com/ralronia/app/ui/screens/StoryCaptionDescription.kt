/*
 * Sets a different fixed Russian content description the same way, so the two captions stay
 * distinguishable to accessibility services.
 */
package com.ralronia.app.ui.screens

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object StoryCaptionDescription : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = "Подпись истории"
    }
}
