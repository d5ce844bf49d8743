/*
 * Supplies the outlined edit icon with no content description, so accessibility services treat it
 * as decorative.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.ralronia.app.ui.icons.LynxIcons

internal object ProfileEditIcon {
    val editIcon: @Composable () -> Unit = {
        Icon(LynxIcons.Outlined.Edit, null)
    }
}
