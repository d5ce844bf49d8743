/*
 * Copies each edited identity value into shared state as is, with no filtering or length limit.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class IdentityTargetChanged(
    private val identityTarget: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        identityTarget.value = value
    }
}
