/*
 * Click handler that hands an export job to runExport together with the menu, busy and error
 * states; the job calls exportVideoIntent for url.
 */
package com.ralronia.app.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ExportVideoIntentAction(
    private val context: Context,
    private val url: String,
    private val scope: CoroutineScope,
    private val moreMenu: MutableState<Boolean>,
    private val exportBusy: MutableState<Boolean>,
    private val exportError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        runExport(scope, moreMenu, exportBusy, exportError, {
            // sendTo false is the only difference from ExportVideoIntentTrueAction.
            exportVideoIntent(
                context = context,
                url = url,
                sendTo = false,
            )
        },)
    }
}
