/*
 * Holds two standalone composable lambdas for the notifications screen: a bold title text and a
 * back-arrow icon with the content description "Назад".
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.ralronia.app.ui.icons.LynxIcons

internal val notificationsLambda1 = @Composable { Text("Уведомления", fontWeight = FontWeight.Bold) }
internal val notificationsLambda2 = @Composable {
    Icon(LynxIcons.AutoMirrored.Filled.arrowBack, "Назад")
}
