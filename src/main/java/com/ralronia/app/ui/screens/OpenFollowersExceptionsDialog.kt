/*
 * Callback that stores FOLLOWERS in the shared nullable exception-kind state, replacing any
 * earlier kind.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenFollowersExceptionsDialog(private val exceptionKind: MutableState<ExceptionKind?>,): () -> Unit {
    override fun invoke() = Unit.apply { exceptionKind.value = ExceptionKind.FOLLOWERS }
}
