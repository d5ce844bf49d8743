/*
 * Navigates by writing a route built from the enum name, e.g. WIFI becomes "network:WIFI".
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.NetworkKind

class SetPageNetworkAction(
    private val kind: NetworkKind,
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        page.value = "network:${kind.name}"
    }
}
