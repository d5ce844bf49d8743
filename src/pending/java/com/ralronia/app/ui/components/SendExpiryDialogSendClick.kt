package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableIntState

/**
 * The selection is read at click time, so the latest choice is sent.
 */
@Suppress("FunctionName", "ktlint:standard:function-naming")
internal fun sendExpiryDialogSendClick(
    onSend: (Int) -> Unit,
    selectedDelegate: MutableIntState,
): () -> Unit = { onSend(sendExpiryDialogLambda13(selectedDelegate)) }
