/*
 * Dismiss callback that closes the rule editor by clearing the selected media kind.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.MediaKind

class RuleKindDismiss(private val ruleKind: MutableState<MediaKind?>) : () -> Unit {
    override fun invoke() {
        ruleKind.value = null
    }
}
