/*
 * Supplies the white QR-code icon, whose content description is the plain text QR, as one shared
 * lambda.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralronia.app.ui.icons.LynxIcons

internal object ProfileQrIcon {
    val qrIcon: @Composable () -> Unit = {
        Icon(LynxIcons.Outlined.QrCode2, "QR", tint = Color.White)
    }
}
