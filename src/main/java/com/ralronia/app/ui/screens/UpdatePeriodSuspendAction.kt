/*
 * Suspend step that sends the chosen months to updateSecurity, stores the settings that
 * securityBody extracts from the reply, and closes the period sheet.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SecurityPeriodRequest
import com.ralronia.app.data.SecuritySettingsDto

internal class UpdatePeriodSuspendAction(
    private val api: RalroNiaApi,
    private val months: Int,
    private val settingsDelegate: MutableState<SecuritySettingsDto?>,
    private val periodSheetDelegate: MutableState<Boolean>
) : suspend () -> Unit {
    override suspend fun invoke() {
        val request: SecurityPeriodRequest = SecurityPeriodRequest(this.months)
        val result = this.api.updateSecurity(request)
        this.settingsDelegate.value = securityBody(result)
        // This line runs only if the call and securityBody both return. If either throws, the
        // sheet stays open and the old settings remain.
        this.periodSheetDelegate.value = false
    }
}
