/*
 * Callback with a boolean result: true starts saveVideo with the held URL, scope, activity and
 * state holders, while false skips the save and only sets failed to true.
 */
package com.ralronia.app

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class PermissionResultAction(
    private val url: String,
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val activity: VideoPlayerActivity,
    private val saved: MutableState<Boolean>,
    private val failed: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        if (p1) saveVideo(url, scope, saving, activity, saved, failed) else failed.value = true
    }
}
