/*
 * Click handler that passes its stored hours value to onExpireHoursChange.
 */
package com.ralronia.app.ui.screens

internal class ExpireHoursCallback(
    private val onExpireHoursChange: (Int) -> Unit,
    private val hours: Int
) : () -> Unit {
    override fun invoke() = onExpireHoursChange(hours)
}
