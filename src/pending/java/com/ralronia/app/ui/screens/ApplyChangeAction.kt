/*
 * No-argument callback that forwards a captured key, settings snapshot and checked flag to
 * applyChange.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.AppAppearance

private class ApplyChangeAction(
    private val key: String,
    private val prefs: AppAppearance,
    private val checked: Boolean,
) : Function0<Unit> {
    override fun invoke() {
        applyChange(key, prefs, checked)
    }
}
