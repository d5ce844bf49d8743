/*
 * Renders the support block as a title and a full-width rounded card holding the support row. The
 * card has a faint primary-colour tint, a thin primary outline and the lynxGlass modifier.
 * supportOpen is only forwarded to the row.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.components.lynxGlass

internal class AboutLynxSupportSection(
    private val supportOpen: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SettingsSectionTitle("ПОДДЕРЖАТЬ ПРОЕКТ")

        Surface(
            modifier = Modifier.fillMaxWidth().lynxGlass(RoundedCornerShape(28.dp)),
            shape = RoundedCornerShape(28.dp),
            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.035f),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.20f)),
            content = { AboutLynxSupportRowContent(supportOpen = supportOpen)() },
        )
    }
}
