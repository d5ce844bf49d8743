/*
 * Takes a Uri and does nothing with it.
 */
package com.ralronia.app.ui.screens

import android.net.Uri

private object ChatScreenUriSelected : (Uri) -> Unit {
    override fun invoke(it: Uri) = Unit
}
