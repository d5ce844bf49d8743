package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableIntState

/**
 * The seconds captured at creation are written into the selection on each click.
 */
@Suppress("FunctionName", "ktlint:standard:function-naming")
internal fun sendExpiryDialogSecondsClick(
    seconds: Int,
    selectedDelegate: MutableIntState,
): () -> Unit = { sendExpiryDialogLambda14(selectedDelegate, seconds) }
