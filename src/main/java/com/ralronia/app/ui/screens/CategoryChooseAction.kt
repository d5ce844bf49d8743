/*
 * Zero-argument click handler that sends its fixed notification type to the onChoose callback.
 */
package com.ralronia.app.ui.screens

private class CategoryChooseAction(
    private val onChoose: (String) -> Unit,
    private val notificationType: String,
) : () -> Unit {
    override fun invoke() {
        onChoose(notificationType)
    }
}
