package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

/**
 * Chip label slot that shows the fixed text given at construction.
 */
internal class CommunityAdminLogChipLabel(
    private val label: String,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        Text(text = label)
    }
}
