/*
 * Renders one line of text that joins the email hint and its verification status with a middle
 * dot.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralronia.app.data.SecuritySettingsDto

internal class EmailStatusText(
    private val current: SecuritySettingsDto,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A null email_hint falls back to the not-linked label.
        val hint = current.email_hint ?: "Не привязана"
        val status = if (current.email_verified) "Почта подтверждена" else "Не подтверждена"
        Text("$hint · $status")
    }
}
