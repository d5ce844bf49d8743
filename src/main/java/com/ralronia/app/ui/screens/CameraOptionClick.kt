/*
 * Sets the shared camera flag to true when invoked; it never sets it back.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class CameraOptionClick(
    private val camera: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        camera.value = true
    }
}
