/*
 * Switches the shared registration step state to IDENTITY whenever this no-argument handler is
 * called.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class GoToIdentityStep(
    private val step: MutableState<RegisterStep>,
) : () -> Unit {
    override fun invoke() {
        step.value = RegisterStep.IDENTITY
    }
}
