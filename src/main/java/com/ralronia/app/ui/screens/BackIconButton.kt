/*
 * Wraps a back-arrow icon button as a composable function object. The object holds the screen's
 * shared auth-flow states and passes every one of them, together with onBack, to navigateBack when
 * the button is clicked.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.AuthChallengeResponse

internal class BackIconButton(
    private val onBack: () -> Unit,
    private val busyState: MutableState<Boolean>,
    private val flowState: MutableState<String?>,
    private val warnedState: MutableState<Boolean>,
    private val emailState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val codeState: MutableState<String>,
    private val challengeState: MutableState<AuthChallengeResponse?>,
    private val errorState: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The button is disabled while busyState is true, so a back press cannot start while an
        // action is running. Compose re-reads busyState on recomposition, so the button is enabled
        // again once it turns false.
        IconButton(
            enabled = !busyState.value,
            onClick = {
                navigateBack(
                    onBack = onBack,
                    busyState = busyState,
                    flowState = flowState,
                    warnedState = warnedState,
                    emailState = emailState,
                    passwordState = passwordState,
                    codeState = codeState,
                    challengeState = challengeState,
                    errorState = errorState,
                )
            },
        ) {
            // The contentDescription is the accessibility label. The AutoMirrored icon flips
            // itself in right-to-left layouts.
            Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Назад")
        }
    }
}
