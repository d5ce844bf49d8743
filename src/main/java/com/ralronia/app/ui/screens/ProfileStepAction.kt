/*
 * Moves registration to the profile step after clearing the verification token, so the profile
 * step starts with an empty token.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ProfileStepAction(
    private val verificationToken: MutableState<String>,
    private val step: MutableState<RegisterStep>,
) : () -> Unit {
    override fun invoke() {
        verificationToken.value = ""
        step.value = RegisterStep.PROFILE
    }
}
