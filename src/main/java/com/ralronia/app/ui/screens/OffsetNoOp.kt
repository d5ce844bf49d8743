/*
 * Stateless shared tap handler that accepts a pointer offset and ignores it.
 */
package com.ralronia.app.ui.screens

import androidx.compose.ui.geometry.Offset

internal object OffsetNoOp : (Offset) -> Unit {
    override fun invoke(offset: Offset) {}
}
