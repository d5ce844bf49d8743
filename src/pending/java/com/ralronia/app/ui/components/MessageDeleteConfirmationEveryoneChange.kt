package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableState

@Suppress("FunctionName", "ktlint:standard:function-naming")
internal fun messageDeleteConfirmationEveryoneChange(everyoneDelegate: MutableState<Boolean>): (Boolean) -> Unit {
    // Forwards each new checked value together with the delegate; no state is kept here.
    return { checked ->
        messageDeleteConfirmationLambda11(everyoneDelegate, checked)
    }
}
