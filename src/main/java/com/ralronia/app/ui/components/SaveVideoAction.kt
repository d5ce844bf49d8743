/*
 * Click handler that runs a gallery save through runExport with the menu, busy and error states,
 * then reports success.
 */
package com.ralronia.app.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import java.io.IOException

internal class SaveVideoAction(
    private val context: Context,
    private val url: String,
    private val exportSuccess: MutableState<String?>,
    private val scope: CoroutineScope,
    private val moreMenu: MutableState<Boolean>,
    private val exportBusy: MutableState<Boolean>,
    private val exportError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        runExport(scope, moreMenu, exportBusy, exportError, {
            // saveMediaToGallery is told the url is a video, and its Boolean result decides
            // success.
            val ok =
                saveMediaToGallery(
                    context = context,
                    url = url,
                    isVideo = true,
                )
            // A false result throws IOException out of the job passed to runExport, so the success
            // message is never set.
            if (!ok) throw IOException()
            setExportSuccess(exportSuccess, "Видео сохранено")
        },)
    }
}
