/*
 * Wraps NavHostController.popBackStack as a no-argument callback for back navigation.
 */
package com.ralronia.app.ui

import androidx.navigation.NavHostController

internal class RalroNiaAppBackAction(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.popBackStack()
    }
}
