/*
 * Forwards the Uri p1 and the nullable Long p2, null included, to viewModel.uploadPhoto.
 */
package com.ralronia.app.ui

import android.net.Uri
import com.ralronia.app.AppViewModel

internal class UploadPhoto(private val viewModel: AppViewModel) : (Uri, Long?) -> Unit {
    override fun invoke(p1: Uri, p2: Long?) {
        viewModel.uploadPhoto(p1, p2)
    }
}
