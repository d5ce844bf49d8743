package com.ralronia.app.ui.screens

// Initial x offset for the incoming settings page: a fifth of the width,
// signed by `direction`.
internal class SettingsSlideInOffset(private val direction: Int) : (Int) -> Int {
    /**
     * Integer division rounds toward zero: width 1080 with direction -1 gives -216.
     */
    override fun invoke(width: Int): Int = direction * width / 5
}
