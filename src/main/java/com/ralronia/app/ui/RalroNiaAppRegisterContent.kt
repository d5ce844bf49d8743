package com.ralronia.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.ralronia.app.AppUiState
import com.ralronia.app.AppViewModel
import com.ralronia.app.ui.screens.RegisterScreen

/**
 * The "register" route: the registration steps bound to the view model; a finished registration
 * replaces login with home on the back stack.
 */
@Composable
internal fun registerContent(
    viewModel: AppViewModel,
    state: AppUiState,
    nav: NavHostController,
    snackbar: SnackbarHostState,
) {
    RegisterScreen(
        settings = state.registrationSettings,
        busy = state.busy,
        onBack = remember(nav) { RalroNiaAppBackAction(nav) },
        onLoadSettings = remember(viewModel) { RalroNiaAppLoadRegistrationSettingsAction(viewModel) },
        onRequestCode = remember(viewModel) { RalroNiaAppRequestRegistrationCodeAction(viewModel) },
        onVerifyCode = remember(viewModel) { RalroNiaAppVerifyRegistrationCodeAction(viewModel) },
        onRegister = remember(viewModel, nav) { RalroNiaAppRegisterAction(viewModel, nav) },
        snackbarHost = { RalroNiaAppRegisterSnackbarContent(snackbar)() },
    )
}
