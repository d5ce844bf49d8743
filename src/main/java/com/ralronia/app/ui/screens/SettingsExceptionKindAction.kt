/*
 * Returns a callback that sets exceptionKind to LAST_SEEN each time it runs.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

fun settingsExceptionKindAction(exceptionKind: MutableState<ExceptionKind?>): () -> Unit = {
    exceptionKind.value = ExceptionKind.LAST_SEEN
}
