/*
 * Semantics block that gives its element a fixed Russian-language content description for
 * accessibility services.
 */
package com.ralronia.app.ui.screens

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object ProfileStoriesAvatarSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = "Аватар профиля"
    }
}
