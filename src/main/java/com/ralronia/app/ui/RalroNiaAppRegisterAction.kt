/*
 * Turns the five registration fields into a view-model register call and navigates home through a
 * callback.
 */
package com.ralronia.app.ui

import androidx.navigation.NavHostController
import com.ralronia.app.AppViewModel

internal class RalroNiaAppRegisterAction(
    private val viewModel: AppViewModel,
    private val nav: NavHostController,
) : (String, String, String, String, String) -> Unit {
    override fun invoke(
        invite: String,
        verificationToken: String,
        username: String,
        displayName: String,
        password: String,
    ) {
        viewModel.register(invite, verificationToken, username, displayName, password) {
            nav.navigate("home") {
                // The inclusive pop drops login and any entries above it, such as a register route
                // pushed from login, so back skips the auth flow.
                popUpTo("login") { inclusive = true }
            }
        }
    }
}
