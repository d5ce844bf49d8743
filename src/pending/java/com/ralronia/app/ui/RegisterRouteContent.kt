/*
 * Supplies the composable content for a navigation route that shows RegisterScreen. It holds the
 * view model, a State of AppUiState, the nav controller and a snackbar host state. It routes
 * screen events to wrapper callbacks built from the view model and the nav controller.
 */
package com.ralronia.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralronia.app.AppUiState
import com.ralronia.app.AppViewModel
import com.ralronia.app.ui.screens.RegisterScreen

private class RegisterRouteContent(
    private val viewModel: AppViewModel,
    private val stateDelegate: State<AppUiState>,
    private val nav: NavHostController,
    private val snackbar: SnackbarHostState
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reading stateDelegate.value here registers a Compose state read, so settings and busy
        // changes recompose the screen; callback wrappers are rebuilt on every composition.
        RegisterScreen(settings = stateDelegate.value.registrationSettings, loading = stateDelegate.value.busy, onBack = RegisterScreenAction1(nav), onRegister = RegisterScreenAction2(viewModel), onCheckUsername = RegisterScreenAction3(viewModel), onLookupInvite = RegisterScreenAction4(viewModel), onClearError = RegisterScreenAction5(viewModel, nav), snackbarHost = RegisterScreenContent6(snackbar = snackbar))
    }
}
