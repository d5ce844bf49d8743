/*
 * Callback that stores FOLLOWING in the shared nullable exception-kind state, replacing any
 * earlier kind.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenFollowingExceptionsDialog(private val exceptionKind: MutableState<ExceptionKind?>,): () -> Unit {
    override fun invoke() = Unit.apply { exceptionKind.value = ExceptionKind.FOLLOWING }
}
