/*
 * Fills the security screen's lazy list from shared state each time it runs. It adds a busy row,
 * an error row and a notice row as their state allows. Once settings are loaded it adds settings,
 * actions, automatic deletion and delete button rows, in that order. Every row gets the same
 * MutableState objects, so a row that writes busy, error, flow or settings changes what the next
 * composition shows.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.ralronia.app.data.AuthChallengeResponse
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SecuritySettingsDto

import kotlinx.coroutines.CoroutineScope

internal class SecurityLazyColumnContent(
    private val busyDelegate: MutableState<Boolean>,
    private val errorDelegate: MutableState<String?>,
    private val settingsDelegate: MutableState<SecuritySettingsDto?>,
    private val api: RalroNiaApi,
    private val scope: CoroutineScope,
    private val noticeDelegate: MutableState<String?>,
    private val flowDelegate: MutableState<String?>,
    private val warnedDelegate: MutableState<Boolean>,
    private val emailDelegate: MutableState<String>,
    private val passwordDelegate: MutableState<String>,
    private val codeDelegate: MutableState<String>,
    private val challengeDelegate: MutableState<AuthChallengeResponse?>,
    private val onChangePassword: () -> Unit,
    private val onSessions: () -> Unit,
    private val periodSheetDelegate: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // The busy row is added above the other rows, not in their place. The busy state is also
        // passed to the rows below, and the delete button uses it to disable itself.
        if (isBusy(busyDelegate)) {
            lazyColumn.item {
                SecurityBusyItem()
            }
        }
        // The error row and the notice row are each added only when their helper returns a
        // non-null message, so both can show at once.
        errorMessage(errorDelegate)?.let { message: String ->
            lazyColumn.item {
                // The error row also gets the API, the scope and the settings state, along with
                // busy and error, so it can start a request and update these states itself.
                SecurityErrorItem(message, settingsDelegate, api, scope, busyDelegate, errorDelegate)()
            }
        }
        noticeMessage(noticeDelegate)?.let { message: String ->
            lazyColumn.item {
                SecurityNoticeItem(message)()
            }
        }
        // If settings are null, none of the four rows below is added, so the delete button and the
        // period card stay hidden until settings load. The name current refers to the snapshot
        // read at this call.
        settings(settingsDelegate)?.let { current: SecuritySettingsDto ->
            lazyColumn.item {
                SecuritySettingsItem(current, busyDelegate, flowDelegate, warnedDelegate, emailDelegate, passwordDelegate, codeDelegate, challengeDelegate, errorDelegate)()
            }
            lazyColumn.item {
                SecurityActionsItem(onChangePassword, onSessions, busyDelegate)()
            }
            lazyColumn.item {
                DeleteAccountItem(busyDelegate, periodSheetDelegate, current)()
            }
            // The delete button gets every flow field because its click resets them all before it
            // opens the deletion flow.
            lazyColumn.item {
                DeleteAccountButtonItem(busyDelegate, flowDelegate, warnedDelegate, emailDelegate, passwordDelegate, codeDelegate, challengeDelegate, errorDelegate)()
            }
        }
    }
}
