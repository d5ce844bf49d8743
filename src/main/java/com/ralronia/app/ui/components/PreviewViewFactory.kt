/*
 * A view factory that ignores the Context and returns the same PreviewView it was given.
 */
package com.ralronia.app.ui.components

import android.content.Context
import androidx.camera.view.PreviewView

private class PreviewViewFactory(
    private val preview: PreviewView
) : (Context) -> PreviewView {
    override fun invoke(@Suppress("UNUSED_PARAMETER") _unused: Context): PreviewView = preview
}
