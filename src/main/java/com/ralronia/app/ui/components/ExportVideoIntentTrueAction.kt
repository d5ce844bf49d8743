/*
 * Click handler that passes scope, menu, busy and error states plus an export job to runExport;
 * the job calls exportVideoIntent for url.
 */
package com.ralronia.app.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ExportVideoIntentTrueAction(
    private val context: Context,
    private val url: String,
    private val scope: CoroutineScope,
    private val moreMenu: MutableState<Boolean>,
    private val exportBusy: MutableState<Boolean>,
    private val exportError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        runExport(scope, moreMenu, exportBusy, exportError, {
            // Same as ExportVideoIntentAction except that sendTo is true here.
            exportVideoIntent(
                context = context,
                url = url,
                sendTo = true,
            )
        },)
    }
}
