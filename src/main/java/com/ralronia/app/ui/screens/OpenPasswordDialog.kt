/*
 * Each call passes the shared passwordOpen state and true to setPasswordOpen.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenPasswordDialog(private val passwordOpen: MutableState<Boolean>,): () -> Unit {
    override fun invoke() = Unit.apply { setPasswordOpen(passwordOpen, true) }
}
