/*
 * Draws the automatic account deletion section: a semibold title, a rounded card, and a small
 * footnote in the muted onSurfaceVariant color. The card body comes from DeleteAccountCardContent,
 * which gets the busy state, the period sheet state and the settings snapshot passed in.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.SecuritySettingsDto

internal class DeleteAccountItem(
    private val busyDelegate: MutableState<Boolean>,
    private val periodSheetDelegate: MutableState<Boolean>,
    private val current: SecuritySettingsDto
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0430\u043a\u043a\u0430\u0443\u043d\u0442 \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(
            modifier = Modifier.height(10.dp)
        )
        // A new DeleteAccountCardContent is built on every composition from the current snapshot,
        // so the card shows whatever SecuritySettingsDto the caller passed most recently.
        Card(
            shape = RoundedCornerShape(24.dp),
            content = { DeleteAccountCardContent(busyDelegate, periodSheetDelegate, current)() }
        )
        // The footnote says the period counts from app use, that background connections do not
        // extend it, and that the setting is stored in the account.
        Text(
            text = "Срок считается от использования приложения. Фоновые подключения его не продлевают. Настройка хранится в аккаунте.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(8.dp),
            style = MaterialTheme.typography.bodySmall
        )
    }
}
