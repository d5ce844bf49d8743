/*
 * Sets the shared appearance state to the chosen value, then passes that value and the context to
 * ChatAppearancePrefs.save, so if saving throws, the in-memory state has already changed.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChatAppearance
import com.ralronia.app.data.ChatAppearancePrefs

internal class AppearanceSaver(
    private val context: Context,
    private val appearance: MutableState<ChatAppearance>,
) : Function1<ChatAppearance, Unit> {
    override fun invoke(`new`: ChatAppearance) {
        `appearance`.value = `new`
        ChatAppearancePrefs.save(`context`, `new`)
    }
}
