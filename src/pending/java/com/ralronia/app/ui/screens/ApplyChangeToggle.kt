/*
 * Boolean callback that forwards a key, a settings snapshot and a checked flag, all fixed at
 * construction, to applyChange.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.AppAppearance

private class ApplyChangeToggle(
    private val key: String,
    private val prefs: AppAppearance,
    private val checked: Boolean,
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        applyChange(key, prefs, checked)
    }
}
