/*
 * Sets fullScreen to true and returns true, which reports the click as handled.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenPhotoClickAction(
    private val fullScreen: MutableState<Boolean>,
) : () -> Boolean {
    override fun invoke(): Boolean {
        fullScreen.value = true
        return true
    }
}
