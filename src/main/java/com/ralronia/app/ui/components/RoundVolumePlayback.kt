/*
 * Routes volume-key presses to the registered handler, or otherwise to VideoVolumePlayback, only
 * when volume unmute is enabled.
 */
package com.ralronia.app.ui.components

import com.ralronia.app.data.AppAppearancePrefs

object RoundVolumePlayback {
    var onVolume: (() -> Boolean)? = null
    fun volumePressed(): Boolean {
        if (!AppAppearancePrefs.current.volumeUnmute) return false
        return onVolume?.invoke() ?: VideoVolumePlayback.startVisible()
    }
}
