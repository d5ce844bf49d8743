package com.ralronia.app

/**
 * Sets the text and the isError flag in a single state update.
 */
internal fun AppViewModel.setErrorMessage(message: String) {
    _state.value = _state.value.copy(message = message, messageIsError = true)
}
