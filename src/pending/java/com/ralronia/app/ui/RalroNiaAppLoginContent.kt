package com.ralronia.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralronia.app.AppUiState
import com.ralronia.app.AppViewModel
import com.ralronia.app.ui.screens.LoginScreen

private class RalroNiaAppLoginContent(
    private val state: State<AppUiState>,
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
    private val snackbar: SnackbarHostState,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Arguments are positional: busy flag, login handler, register handler, snackbar slot.
        LoginScreen(
            state.value.busy,
            { username, password ->
                viewModel.login(username, password) {
                    // Runs from the view model's login callback, not on submit.
                    nav.navigate("home") {
                        // Inclusive pop removes login from the back stack, so Back from home
                        // cannot return there.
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
}
