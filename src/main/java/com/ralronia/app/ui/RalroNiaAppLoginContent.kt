/*
 * Builds the login screen, sending sign-in through the view model and the register link to
 * navigation.
 */
package com.ralronia.app.ui

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.ralronia.app.AppUiState
import com.ralronia.app.AppViewModel
import com.ralronia.app.ui.screens.LoginScreen

/**
 * The "login" route: a successful sign-in replaces login with home on the back stack.
 */
@Composable
internal fun loginContent(
    state: AppUiState,
    viewModel: AppViewModel,
    nav: NavHostController,
    snackbar: SnackbarHostState,
) {
    // Arguments go by position: busy flag, sign-in callback, register-link callback, then the
    // snackbar host slot.
    LoginScreen(
        state.busy,
        { username, password ->
            viewModel.login(username, password) {
                // Navigation is handed to login as a callback, so it happens only when the view
                // model invokes it.
                nav.navigate("home") {
                    popUpTo("login") { inclusive = true }
                }
            }
        },
        {
            nav.navigate("register")
        },
        {
            SnackbarHost(hostState = snackbar)
        },
    )
}
