/*
 * Supplies the text of a cancel button in a row, handing LynxLocale.tr the Russian and English
 * wording.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralronia.app.data.LynxLocale

internal object ProfileCancelButtonLabel {
    val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text(LynxLocale.tr("Отмена", "Cancel"))
    }
}
