/*
 * Callback that stores a checkbox's checked value in the shared everyone flag.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class SetEveryone(
    private val everyone: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        everyone.value = checked
    }
}
