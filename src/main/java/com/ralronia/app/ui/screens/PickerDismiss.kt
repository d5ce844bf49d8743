/*
 * Dismiss callback that closes the picker by clearing its visibility flag.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

class PickerDismiss(private val picker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        picker.value = false
    }
}
