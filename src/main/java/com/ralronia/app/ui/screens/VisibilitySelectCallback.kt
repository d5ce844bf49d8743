/*
 * Row click handler that reports its fixed visibility key through onVisibilityChange.
 */
package com.ralronia.app.ui.screens

internal class VisibilitySelectCallback(
    private val onVisibilityChange: (String) -> Unit,
    private val value: String
) : () -> Unit {
    override fun invoke() = onVisibilityChange(value)
}
