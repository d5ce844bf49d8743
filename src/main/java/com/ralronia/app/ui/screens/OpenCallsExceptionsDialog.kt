/*
 * Callback that stores CALLS in the shared nullable exception-kind state, replacing any earlier
 * kind.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenCallsExceptionsDialog(private val exceptionKind: MutableState<ExceptionKind?>,): () -> Unit {
    override fun invoke() = Unit.apply { exceptionKind.value = ExceptionKind.CALLS }
}
