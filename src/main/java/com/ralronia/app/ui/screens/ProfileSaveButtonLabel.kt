/*
 * Supplies the save button's text as a RowScope lambda, so it fits a button's content slot, with
 * Russian and English wording.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralronia.app.data.LynxLocale

internal object ProfileSaveButtonLabel {
    val saveButtonLabel: @Composable RowScope.() -> Unit = {
        Text(LynxLocale.tr("Сохранить", "Save"))
    }
}
