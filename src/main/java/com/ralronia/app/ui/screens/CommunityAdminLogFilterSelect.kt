/*
 * A click handler that, when invoked, writes its fixed value into the shared filter state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CommunityAdminLogFilterSelect(
    private val value: String,
    private val filter: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        filter.value = value
    }
}
