/*
 * Click handler that saves a security period of the given number of months. Each click wraps the
 * request in a new UpdatePeriodSuspendAction and passes it, with the busy and error states, to
 * runAction on the given coroutine scope.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SecuritySettingsDto

import kotlinx.coroutines.CoroutineScope

internal class UpdatePeriodAction(
    private val api: RalroNiaApi,
    private val months: Int,
    private val settingsDelegate: MutableState<SecuritySettingsDto?>,
    private val periodSheetDelegate: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val busyDelegate: MutableState<Boolean>,
    private val errorDelegate: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        // The months value is fixed when this handler is built, so every click sends that same
        // period.
        val action: UpdatePeriodSuspendAction = UpdatePeriodSuspendAction(
            this.api,
            this.months,
            this.settingsDelegate,
            this.periodSheetDelegate
        )
        this.scope.runAction(this.busyDelegate, this.errorDelegate, action)
    }
}
