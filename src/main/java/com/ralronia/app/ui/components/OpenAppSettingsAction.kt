/*
 * Opens the system app-details settings screen for this package, where the user can grant
 * permissions.
 */
package com.ralronia.app.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.ColumnScope

/**
 * Открывает системные настройки приложения.
 */
internal class OpenAppSettingsAction(
    private val columnScope: ColumnScope,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        with(columnScope) {
            // Any exception from starting the activity is caught and dropped, so the tap then has
            // no effect.
            runCatching {
                context.startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:${context.packageName}")
                    )
                )
            }
        }
    }
}
