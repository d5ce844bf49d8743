/*
 * Emits four settings rows separated by dividers, and the row order here is the order on screen.
 * Three rows open external pages through click objects that share context, scope and snackbar. The
 * last row calls onUpdates directly.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import com.ralronia.app.ui.icons.LynxIcons
import kotlinx.coroutines.CoroutineScope

internal class AboutLynxRowsContent(
    private val onUpdates: () -> Unit,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SettingsRow(
            icon = LynxIcons.Outlined.translate,
            title = "Официальный сайт",
            subtitle = "project.example",
            onClick = AboutLynxWebsiteClick(context, scope, snackbar),
        )
        SettingsDivider()
        SettingsRow(
            icon = LynxIcons.Default.send,
            title = "Telegram-канал",
            subtitle = "@example_channel",
            onClick = AboutLynxTelegramClick(context, scope, snackbar),
        )
        SettingsDivider()
        SettingsRow(
            icon = LynxIcons.Outlined.chatBubbleOutline,
            title = "Поддержка",
            subtitle = "@example_helpdesk",
            onClick = AboutLynxSupportClick(context, scope, snackbar),
        )
        SettingsDivider()
        SettingsRow(
            icon = LynxIcons.Default.history,
            title = "Проверить обновления",
            subtitle = "Версии и история изменений",
            onClick = onUpdates,
        )
    }
}
