package com.ralronia.app.ui.screens

// Target x offset for the outgoing settings page: an eighth of the width,
// opposite to `direction`.
internal class SettingsSlideOutOffset(private val direction: Int) : (Int) -> Int {
    /**
     * Integer division rounds toward zero: width 1080 with direction 1 gives -135.
     */
    override fun invoke(width: Int): Int = -direction * width / 8
}
