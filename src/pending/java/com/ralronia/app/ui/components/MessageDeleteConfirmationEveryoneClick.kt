package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableState

/**
 * Passes the everyone choice to onDelete, read at click time rather than at creation.
 */
@Suppress("FunctionName", "ktlint:standard:function-naming")
internal fun messageDeleteConfirmationEveryoneClick(
    onDelete: (Boolean) -> Unit,
    everyoneDelegate: MutableState<Boolean>,
): () -> Unit =
    {
        onDelete(messageDeleteConfirmationLambda10(everyoneDelegate))
    }
